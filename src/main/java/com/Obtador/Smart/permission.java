/*
 * Activity with no layout that asks for the CALL_PHONE permission as soon as it is created. If the
 * permission is already granted it finishes at once; otherwise it shows a rationale dialog whose
 * OK button sends the request, while Cancel or Back finishes the activity. The request result
 * arrives in onRequestPermissionsResult, which also finishes. The static isWithinDateLimit reads a
 * stored time limit from default shared preferences.
 */
package com.Obtador.Smart;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class permission extends Activity {

    /**
     * Must match the case label 124 in onRequestPermissionsResult; the two are separate literals.
     */
    private final int requestCode = 124;

    /**
     * Adds the permission to the list only when it is not granted. Returns false only when it is
     * missing and shouldShowRequestPermissionRationale is false, which is the case before the
     * first request or after the user chose not to be asked again.
     */
    private boolean collectMissingPermission(List<String> permissions, String permission) {
        if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            if (!this.shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * True while the stored date_limit time in milliseconds is at or after now; with no stored
     * value the default 0 makes it false.
     */
    public static boolean isWithinDateLimit(Context context){
        long dateLimit =
                PreferenceManager.getDefaultSharedPreferences(context).getLong("date_limit", 0);
        return dateLimit >= System.currentTimeMillis();
    }

    private void requestCallPermission() {

        List<String> permissions = new ArrayList<>();
        List<String> rationaleTitles = new ArrayList<>();

        collectMissingPermission(permissions, Manifest.permission.CALL_PHONE);
        // The title is added even when the permission is already granted.
        rationaleTitles.add("Call PHONE");

        if (permissions.size() > 0) {
            if (rationaleTitles.size() > 0) {
                String message = getString(R.string.need_permissiomn_call_phone);
                // The loop starts at 1, so the first title is never appended; with one title the
                // message is the string resource alone.
                for (int i = 1; i< rationaleTitles.size(); i++) {
                    message += ", " + rationaleTitles.get(i);
                }

                showRationaleDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the request with code 124; the outcome arrives in
                        // onRequestPermissionsResult.
                        permission.this.requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
                    }
                });
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            }
        } else {
            // Already granted: there is nothing to ask.
            finish();
        }
    }

    /**
     * The dialog runs callback on OK and finishes the activity on Cancel or on Back, and touching
     * outside it does not dismiss it.
     */
    private void showRationaleDialog(String message, DialogInterface.OnClickListener callback) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", callback)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acting only on ACTION_UP of an uncanceled event handles each Back press
                        // once.
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (!event.isCanceled()) {
                                dialog.cancel();
                                permission.this.finish();
                                return true;
                            }
                        }

                        return false;
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        permission.this.finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Back stays enabled, but the key listener takes the key first, so Back also finishes the
        // activity.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything starts here; no content view is set.
        requestCallPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124: {
                // CALL_PHONE defaults to granted, so a result with no entry for it keeps that
                // value.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                boolean callPhone = perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                // The activity closes whatever the outcome.
                finish();

                break;
            }
            default:
                // Other request codes go to the framework's handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
