/*
 * Tests the permission activity's flow and its date check. The activity shows a rationale dialog
 * for the phone-call permission, requests the permission on the positive button, and finishes on
 * any answer. The negative button, the back key and an already granted permission all finish it
 * too. The date check passes only for a stored limit later than now.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * Builds the activity and runs it through create, start and resume. The dialog is shown as
     * part of setup.
     */
    static permission start() {
        return Robolectric.buildActivity(permission.class).setup().get();
    }

    @Test
    public void rationaleThenCallPhoneRequestAndAnyAnswerFinishes() {
        permission a = start();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.need_permissiomn_call_phone), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The permission request is posted rather than made inside the click, so the main looper
        // must run before the request can be read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, r.requestedPermissions);
        assertFalse(a.isFinishing());
        // A denied result still finishes the activity, so the outcome does not depend on the
        // answer.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());

        a = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        a = start();
        // Back on the dialog cancels it, and the activity finishes without any permission request
        // being read.
        ShadowAlertDialog.getLatestAlertDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted before start, setup finishes the activity at once and shows
        // no rationale.
        assertTrue(start().isFinishing()); // already granted: nothing to ask
    }

    @Test
    public void dateLimitPassesOnlyWhenInTheFuture() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertFalse(permission.isWithinDateLimit(c));
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("date_limit", System.currentTimeMillis() - 60000).commit();
        assertFalse(permission.isWithinDateLimit(c));
        PreferenceManager.getDefaultSharedPreferences(c).edit().putLong("date_limit", System.currentTimeMillis() + 60000).commit();
        assertTrue(permission.isWithinDateLimit(c));
    }
}
