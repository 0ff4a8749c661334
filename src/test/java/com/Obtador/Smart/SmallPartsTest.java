/*
 * Covers small helpers one by one. These are the end_pro screen, the shortcut and widget DAOs, a
 * Parcelable byte round trip and the ring-volume observer. Each test builds its object directly on
 * the test application, so no test depends on another.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void endProShowsEndProcessLayout() {
        end_pro a = Robolectric.buildActivity(end_pro.class).setup().get();
        // The content view is a single TextView that shows the app name.
        assertEquals(a.getString(R.string.app_name), ((TextView) shadowOf(a).getContentView()).getText().toString());
    }

    @Test
    public void shortcutDaoInsertsQueriesDeletes() {
        ShortcutDao dao = new ShortcutDao(app);
        dao.open();
        // insertShortcut returns the stored record with its new id, which queryById then reads
        // back.
        ShortcutRecord r = dao.insertShortcut(new byte[] {1, 2, 3}, "intent:#Intent;end");
        ShortcutRecord q = dao.queryById(r.getId());
        assertArrayEquals(new byte[] {1, 2, 3}, q.getIcon());
        assertEquals("intent:#Intent;end", q.getBundle());
        dao.insertShortcut(new byte[] {4}, "b");
        Cursor all = dao.queryAll();
        assertEquals(2, all.getCount());
        all.close();
        // deleteShortcut takes an int, so the long id is narrowed.
        dao.deleteShortcut((int) r.getId());
        all = dao.queryAll();
        assertEquals(1, all.getCount());
        // getString is called without moving the cursor, so queryAll returns a cursor already on
        // its first row. Column 2 holds the intent string.
        assertEquals("b", all.getString(2));
        all.close();
        dao.close();
    }

    @Test
    public void widgetDaoInsertsQueriesDeletes() {
        WidgetDao dao = new WidgetDao(app);
        dao.open();
        // Arguments are widget id, name, package, x, y and kind, and each one is read back
        // unchanged.
        WidgetRecord r = dao.insertWidget(7, "clock", "com.clock", 10, 20, 1);
        assertEquals("7 clock com.clock 10 20 1", r.getWid() + " " + r.getName() + " " + r.getPkgName() + " " + r.getX() + " " + r.getY() + " " + r.getKind());
        dao.insertWidget(8, "other", "com.other", 0, 0, 1);
        Cursor c = dao.queryByKind(1);
        assertEquals(2, c.getCount());
        c.close();
        // Deletion is by widget id 7, not by row id, leaving only widget 8 of kind 1.
        dao.deleteWidget(7);
        c = dao.queryByKind(1);
        assertEquals(1, c.getCount());
        // cursorToWidget reads the current row without a move, so queryByKind also returns a
        // positioned cursor.
        assertEquals(8, dao.cursorToWidget(c).getWid());
        c.close();
        dao.close();
    }

    @Test
    public void parcelUtilRoundTripsAParcelable() {
        ParcelUtil u = new ParcelUtil();
        Intent i = new Intent("act").putExtra("k", 5);
        // The Intent is flattened to bytes and rebuilt through Intent.CREATOR, keeping its action
        // and extras.
        Intent back = u.bytesToParcelable(u.parcelToBytes(i), Intent.CREATOR);
        assertEquals("act", back.getAction());
        assertEquals(5, back.getIntExtra("k", 0));
    }

    @Test
    public void volumeObserverFollowsRingVolume() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // The handler is null here, and onChange is called directly, so no change is delivered by
        // the system.
        VolumeObserver o = new VolumeObserver(app, null);
        assertEquals(5, o.lastVolume); // the constructor leaves the ring volume as it is
        am.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        // Each onChange re-reads the ring volume, so lastVolume follows the 5 to 2 change.
        o.onChange(false);
        assertEquals(2, o.lastVolume);
    }
}
