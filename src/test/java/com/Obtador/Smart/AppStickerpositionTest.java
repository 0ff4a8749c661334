/*
 * Drives the sticker service under Robolectric: start fills the app and shortcut databases with
 * three rows and starts the service, and the tests then read the views it added to the window
 * manager, drag them with synthetic touches, and check the places written back on destroy, the
 * notification, the main button's place per orientation and the upgrade from an older table.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AppStickerpositionTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * One drawable instance, so the tests can check that a sticker shows this very object.
     */
    Drawable icon = new ColorDrawable();

    /**
     * Inserts one app_list row; pid and kind go into rpid and rkind, and the positions are stored
     * as text.
     */
    void row(AppListDbHelper h, String name, String pkg, String x, String y, long pid, int kind) {
        ContentValues v = new ContentValues();
        v.put("rappname", name); v.put("rapp_pkg", pkg); v.put("rapp_act", "");
        v.put("rpos_x", x); v.put("rpos_y", y); v.put("rpid", pid); v.put("rkind", kind);
        // Each call gets a writable handle from the helper, and start closes the helper once after
        // all rows.
        h.getWritableDatabase().insert("app_list", null, v);
    }

    /** An app row (stored place), the widget row (default place), a shortcut row (stored place). */
    ServiceController<AppStickerposition> start() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.other.app";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        // An installed package with a known icon, so its row's sticker can show that icon.
        shadowOf(app.getPackageManager()).installPackage(p);
        shadowOf(app.getPackageManager()).setApplicationIcon(p.packageName, icon);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 by 5 image, so the shortcut sticker can later be told apart by its width of 7.
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ShortcutDao dao = new ShortcutDao(app);
        dao.open();
        // The shortcut's new id becomes the rpid of the kind 2 row below.
        long id = dao.insertShortcut(png.toByteArray(), "intent").getId();
        dao.close();
        AppListDbHelper h = new AppListDbHelper(app);
        row(h, "Other", p.packageName, "40", "100", 0, 0);
        // Stored at 0,0; the first test expects it at a default place instead.
        row(h, app.getString(R.string.widget_name), app.getPackageName(), "0", "0", 0, 0);
        row(h, "Shortcut", app.getPackageName(), "50", "200", id, 2);
        h.close();
        // create and then one start command, in the order the system would run them.
        return Robolectric.buildService(AppStickerposition.class).create().startCommand(0, 1);
    }

    List<View> views() {
        // The tests rely on this list being in the order the views were added.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String place(View v) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
        // Reads the place as "x,y" from the window layout params.
        return lp.x + "," + lp.y;
    }

    static void drag(View v, int dx, int dy) {
        for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands at 500,500, and MOVE and UP at 500 plus the offset, so the total move is
            // exactly dx, dy.
            int d = a == MotionEvent.ACTION_DOWN ? 0 : 1;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 500 + d * dx, 500 + d * dy, 0));
        }
    }

    @Test
    public void startPostsNotificationAndOneStickerPerRow() {
        AppStickerposition s = start().get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        // The notification uses a custom layout; applying it inflates the views, so their texts
        // and button can be checked.
        assertEquals(R.layout.custom_notify, n.contentView.getLayoutId());
        View nv = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.app_name), ((TextView) nv.findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.message8), ((TextView) nv.findViewById(R.id.text)).getText().toString());
        // Clicking the notification's button must start clean_memory, while the notification
        // itself opens ObtadorActivity.
        nv.findViewById(R.id.button_notify).performClick();
        assertEquals(clean_memory.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ObtadorActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        List<View> vs = views();
        // Three rows give three stickers, and the fourth view is the checkbox.
        assertEquals(4, vs.size());
        assertEquals("40,100", place(vs.get(0)));
        assertSame(icon, ((ImageView) vs.get(0)).getDrawable());
        // default place: maxX - 60 (the view has no width yet when placed), second row: 2 * 120 + 210
        assertEquals((app.getResources().getDisplayMetrics().widthPixels - 60) + ",450", place(vs.get(1)));
        assertSame(app.getDrawable(R.mipmap.mindw).getConstantState(), ((ImageView) vs.get(1)).getDrawable().getConstantState());
        assertEquals("50,200", place(vs.get(2)));
        // Width 7 shows that the shortcut sticker took its image from the bytes stored in
        // ShortcutDao.
        assertEquals(7, ((BitmapDrawable) ((ImageView) vs.get(2)).getDrawable()).getBitmap().getWidth());
        assertTrue(vs.get(3) instanceof CheckBox);
    }

    @Test
    public void dragMovesStickerAndDestroyStoresPlacesAndCheckbox() {
        ServiceController<AppStickerposition> c = start();
        List<View> vs = views();
        drag(vs.get(0), 30, 50);
        // A drag of 30, 50 moves the sticker from 40,100 to 70,150.
        assertEquals("70,150", place(vs.get(0)));
        // A drag far past the top-left corner is held at the edge.
        drag(vs.get(1), -1000, -1000);
        assertEquals("0,25", place(vs.get(1))); // left edge, below the 25 dp status bar inset
        CheckBox box = (CheckBox) vs.get(3);
        // Checking the box and then releasing the back key leads to ObtadorActivity being started.
        box.performClick();
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ObtadorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Destroy must store every sticker's current place and the checkbox state.
        c.destroy();

        AppListDbHelper h = new AppListDbHelper(app);
        Cursor q = h.getReadableDatabase().rawQuery("SELECT rpos_x, rpos_y FROM app_list", null);
        StringBuilder sb = new StringBuilder();
        while (q.moveToNext()) sb.append(q.getString(0)).append(',').append(q.getString(1)).append(' ');
        q.close();
        h.close();
        // Rows come back in insert order: the two dragged places and the untouched shortcut place.
        assertEquals("70,150 0,25 50,200 ", sb.toString());
        assertTrue(app.getSharedPreferences("order_config", 0).getBoolean("fix_icon", false));
    }

    @Test
    public void mainButtonKeepsItsPlacePerOrientation() {
        SharedPreferences port = app.getSharedPreferences("order_config", 0);
        SharedPreferences land = app.getSharedPreferences("order_config2", 0);
        // Portrait values live in order_config and landscape ones in order_config2; only the
        // portrait file turns the main button on.
        port.edit().putBoolean("use_main_button", true).putString("mpos_x", "30").putString("mpos_y", "200").commit();
        land.edit().putString("mpos_x", "150").putString("mpos_y", "60").commit();
        AppStickerposition s = start().get();
        List<View> vs = views();
        // With the main button on, it and the checkbox are the only views, not one sticker per
        // row.
        assertEquals(2, vs.size());
        View b = vs.get(0);
        assertSame(app.getDrawable(R.mipmap.mind).getConstantState(), ((ImageView) b).getDrawable().getConstantState());
        assertEquals("30,200", place(b));
        drag(b, 10, 20);
        // The drag of 10, 20 from 30,200 is saved at once as 40,220.
        assertEquals("40,220", port.getString("mpos_x", "") + "," + port.getString("mpos_y", ""));

        RuntimeEnvironment.setQualifiers("+land");
        // Switching to landscape and telling the service moves the same button view to the
        // landscape place.
        s.onConfigurationChanged(s.getResources().getConfiguration());
        assertEquals("150,60", place(b));
        drag(b, 5, 5);
        assertEquals("155,65", land.getString("mpos_x", "") + "," + land.getString("mpos_y", ""));
        // A landscape drag writes only order_config2, so the portrait place stays 40.
        assertEquals("40", port.getString("mpos_x", ""));
    }

    @Test
    public void firstStartRebuildsAnAppListWithoutTheNewerColumns() {
        ComponentName cn = new ComponentName("com.other.app", "com.other.app.Main");
        // A launcher activity labelled Other with an icon, for the package named in the old row.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn).nonLocalizedLabel = "Other";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, launcher);
        shadowOf(app.getPackageManager()).setApplicationIcon(cn.getPackageName(), icon);
        // A version 1 applist.db whose app_list lacks the activity, id and kind columns.
        SQLiteDatabase old = app.openOrCreateDatabase("applist.db", 0, null);
        old.execSQL("CREATE TABLE app_list(rappname TEXT, rapp_pkg TEXT, rpos_x TEXT, rpos_y TEXT)");
        old.execSQL("INSERT INTO app_list VALUES('Other', 'com.other.app', '40', '100')");
        old.setVersion(1);
        old.close();
        Robolectric.buildService(AppStickerposition.class).create().startCommand(0, 1);
        List<View> vs = views();
        // The one old row still yields a sticker at its old place, plus the checkbox.
        assertEquals(2, vs.size());
        assertEquals("40,100", place(vs.get(0)));
    }

    @Test
    public void emptyListRestartKeepsOneCheckboxAndMainButtonDestroyRemovesIt() {
        app.getSharedPreferences("order_config", 0).edit().putBoolean("use_main_button", true).commit();
        // Two start commands with no rows and the main button on still leave a single checkbox and
        // no button.
        ServiceController<AppStickerposition> c = Robolectric.buildService(AppStickerposition.class).create().startCommand(0, 1);
        c.startCommand(0, 2);
        assertEquals(1, views().size());
        assertTrue(views().get(0) instanceof CheckBox);
        c.destroy();
        // Destroy takes every view off the window manager.
        assertTrue(views().isEmpty());
    }
}
