/*
 * Drives the side configuration screen through fake installed apps and its own databases. setUp
 * registers launcher apps in the shadow package manager. Tests then seed the side_list table, open
 * the activity, and act on its app list, drag grid, seek bars and menu. Checks read the grid's
 * AppItem tags, the side_list rows, the order_config preferences and any started services. Static
 * flags on side_config and ObtaDorService are shared across tests, so each test clears them first.
 * The last test follows a setting from Order_config through ObtaDorService to the sticker overlay.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import java.time.Duration;
import java.util.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SideConfigTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These are static fields, so a value left by an earlier test would otherwise carry into
        // this one.
        side_config.dirty = false;
        ObtaDorService.needsRefresh = false;
        // Registers com.alpha, com.beta and com.gamma as launcher activities named Alpha, Beta and
        // Gamma.
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            app("com." + name.toLowerCase(), name, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        }
    }

    /**
     * Adds an activity named pkg + ".Main" with the given label, an 8×8 icon and a filter for the
     * action. A null category leaves the filter with the action alone, which is how the shortcut
     * maker is registered.
     */
    private void app(String pkg, String label, String action, String category) {
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(cn).nonLocalizedLabel = label;
        pm.setApplicationIcon(pkg, new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /** A list row of one registered app, at the default place. */
    private static ContentValues row(String name) {
        // Matches what app() registers: "Beta" gives package com.beta and activity com.beta.Main.
        // Kind 0 with pid 0 marks a plain app row, unlike shortcut rows, which the shortcut test
        // sees stored with kind 2.
        ContentValues row = new ContentValues();
        row.put("rappname", name);
        row.put("rapp_pkg", "com." + name.toLowerCase());
        row.put("rapp_act", "com." + name.toLowerCase() + ".Main");
        row.put("rpos_x", "0");
        row.put("rpos_y", "0");
        row.put("rpid", 0);
        row.put("rkind", 0);
        return row;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles after setup so work the activity posts while loading its lists is done before the test
     * looks at the views.
     */
    private static ActivityController<side_config> start() {
        ActivityController<side_config> controller = Robolectric.buildActivity(side_config.class).setup();
        idle();
        return controller;
    }

    /**
     * Reads names in child order, so the list shows the grid's on-screen order after removals and
     * drags.
     */
    private static List<String> names(PagedDragDropGrid grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((AppItem) grid.getChildAt(i).getTag()).getName());
        return names;
    }

    private List<String> sideList() {
        // Orders by _id, so the list follows insertion order. Each row is formatted as
        // name/kind/pid, for example "Gamma/0/0".
        Cursor c = new SideListDbHelper(ctx).getReadableDatabase().rawQuery("SELECT rappname, rkind, rpid FROM side_list ORDER BY _id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0) + "/" + c.getInt(1) + "/" + c.getLong(2));
        c.close();
        return rows;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all zero. Only the action and the position
        // matter to the views under test.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void drag(View bar, float fraction) {
        // Presses and releases at the same point, a fraction of the bar's height from its top.
        // With 0.1 on a 500 px bar, both events land at y = 50.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * fraction);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * fraction);
    }

    @Test
    public void j5_addButtonAddsAppToGridOnce() {
        side_config activity = start().get();
        // The first row of list3 is Alpha, one of the three apps registered in setUp.
        View row = ((ListView) activity.findViewById(R.id.list3)).getChildAt(0);
        assertEquals("Alpha", ((TextView) row.findViewById(R.id.text)).getText().toString());
        row.findViewById(R.id.btn).performClick();
        assertEquals("Alpha" + activity.getString(R.string.message4), ShadowToast.getTextOfLatestToast());
        PagedDragDropGrid grid = activity.findViewById(R.id.gridview4);
        assertEquals(Arrays.asList("Alpha"), names(grid));
        // A second add of the same app is refused: a different toast is shown and the grid still
        // holds one Alpha.
        row.findViewById(R.id.btn).performClick();
        assertEquals(activity.getString(R.string.message1), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha"), names(grid));
    }

    @Test
    public void j6_tapRemovesDragReordersLeavingSavesOrderAndMargins() {
        for (String name : new String[]{"Alpha", "Beta", "Gamma"}) {
            // Seeds the side list directly, so the activity loads these three items into the grid
            // when it starts.
            new SideListDbHelper(ctx).getWritableDatabase().insert("side_list", null, row(name));
        }
        ActivityController<side_config> controller = start();
        side_config activity = controller.get();
        PagedDragDropGrid grid = activity.findViewById(R.id.gridview4);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(grid));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps within 400 ms are ignored
        // The tap removes the item and toasts its name. The grid only shrinks after the looper
        // idles.
        grid.getChildAt(0).performClick();
        assertEquals("Alpha" + activity.getString(R.string.message5), ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(Arrays.asList("Beta", "Gamma"), names(grid));
        // A long click picks up Beta. Releasing five pixels inside the next child's corner drops
        // it there, giving Gamma, Beta.
        grid.getChildAt(0).performLongClick();
        View target = grid.getChildAt(1);
        touch(grid, MotionEvent.ACTION_UP, target.getLeft() + 5, target.getTop() + 5);
        assertEquals(Arrays.asList("Gamma", "Beta"), names(grid));

        VerticalSeekBar top = activity.findViewById(R.id.SeekBar01);
        VerticalSeekBar bottom = activity.findViewById(R.id.SeekBar02);
        drag(top, 0.1f);
        drag(bottom, 0.75f);
        // Top at 10% and bottom at 75% are accepted. The progress kept here is compared after the
        // refused move.
        int kept = top.getProgress();
        drag(top, 0.75f); // would leave less than 350 px between the margins: refused
        assertEquals(kept, top.getProgress());

        // Tearing the activity down writes the grid back to side_list in its new order and stores
        // the margins.
        controller.pause().stop().destroy();
        idle();
        assertEquals(Arrays.asList("Gamma/0/0", "Beta/0/0"), sideList());
        SharedPreferences prefs = ctx.getSharedPreferences("order_config", Context.MODE_PRIVATE);
        // top_margin is stored as half the screen height minus the top bar's progress, and
        // bottom_margin as the bottom bar's progress. With a height of 800 and a top progress of
        // 40, top_margin would be 360.
        int half = activity.getResources().getDisplayMetrics().heightPixels / 2;
        assertTrue(bottom.getProgress() > 0 && top.getProgress() < half);
        assertEquals(half - top.getProgress(), prefs.getInt("top_margin", -1));
        assertEquals(bottom.getProgress(), prefs.getInt("bottom_margin", -1));
        assertNull(shadowOf(activity).getNextStartedService()); // the application is not dirty
    }

    @Test
    public void j6_rowsOfRemovedAppsAreDroppedFromGridAndSideList() {
        // Gone and Lost have no registered activity. They are dropped from the grid and deleted
        // from side_list, and Alpha and Beta keep their order.
        for (String name : new String[]{"Alpha", "Gone", "Beta", "Lost"}) {
            new SideListDbHelper(ctx).getWritableDatabase().insert("side_list", null, row(name));
        }
        side_config activity = start().get();
        assertEquals(Arrays.asList("Alpha", "Beta"), names((PagedDragDropGrid) activity.findViewById(R.id.gridview4)));
        assertEquals(Arrays.asList("Alpha/0/0", "Beta/0/0"), sideList());
    }

    @Test
    public void j7_volumeKeyMenuSettingsAndWidgetOnce() throws InterruptedException {
        side_config activity = start().get();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        int shown = windows.getViews().size();
        // Volume-down is consumed and adds exactly one view to the window manager.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(shown + 1, windows.getViews().size()); // the options panel

        shadowOf(activity).clickMenuItem(R.id.select_Setting);
        // The settings screen may be recorded after the click returns. This polls up to 200 times
        // at 10 ms, two seconds in all, before reading the started activity.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) Thread.sleep(10);
        assertEquals(Order_config.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        PagedDragDropGrid grid = activity.findViewById(R.id.gridview4);
        // The widget item is picked twice. The grid gains only one widget entry and only one toast
        // is shown.
        shadowOf(activity).clickMenuItem(R.id.select_Widget);
        shadowOf(activity).clickMenuItem(R.id.select_Widget);
        String widget = activity.getString(R.string.widget_name);
        assertEquals(Arrays.asList(widget), names(grid));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void j7_shortcutPickedCreatedStoredAndOpened() {
        // The shortcut maker declares only ACTION_CREATE_SHORTCUT, so it is the single entry in
        // the picker. The launcher apps from setUp do not match.
        app("com.maker", "Maker", Intent.ACTION_CREATE_SHORTCUT, null);
        side_config activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.select_Shortcut);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(0);
        // Picking the entry starts the maker for a result with REQUEST_CREATE_SHORTCUT, and that
        // request is answered below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(R.id.REQUEST_CREATE_SHORTCUT, request.requestCode);
        assertEquals("com.maker", request.intent.getComponent().getPackageName());

        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:12345"));
        Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // An OK result carrying a name, a target intent and an icon adds a grid item named after
        // the shortcut.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("Call"), names((PagedDragDropGrid) activity.findViewById(R.id.gridview4)));
        List<String> rows = sideList();
        assertEquals(1, rows.size());
        // Shortcut rows are stored with kind 2, and their pid is the id of the stored shortcut
        // record.
        assertTrue(rows.get(0).startsWith("Call/2/"));
        ShortcutDao dao = new ShortcutDao(ctx);
        dao.open();
        // substring(7) skips the seven characters of "Call/2/", leaving the pid, which is then
        // looked up as a shortcut id.
        ShortcutRecord record = dao.queryById(Long.parseLong(rows.get(0).substring(7)));
        assertEquals(target.toUri(0), record.getBundle());
        assertTrue(record.getIcon().length > 0);

        // The display activity receives the stored URI string as its "intent" extra, launches that
        // intent and finishes.
        Shortcutdisplay display = Robolectric.buildActivity(Shortcutdisplay.class,
                new Intent().putExtra("intent", record.getBundle())).setup().get();
        assertEquals(target.toUri(0), shadowOf(display).getNextStartedActivity().toUri(0));
        assertTrue(display.isFinishing());

        // A shortcut that comes with no icon is still stored, and the list loads it again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Bare").putExtra(Intent.EXTRA_SHORTCUT_INTENT, target));
        // A freshly started activity reloads both shortcuts from storage, in the order they were
        // added.
        assertEquals(Arrays.asList("Call", "Bare"), names((PagedDragDropGrid) start().get().findViewById(R.id.gridview4)));
    }

    @Test
    public void orderConfigValueReachesStickersThroughObtaDorService() {
        Order_config settings = Robolectric.buildActivity(Order_config.class).setup().get();
        ((SeekBar) settings.findViewById(R.id.alpha)).setProgress(30);
        assertEquals(30, ctx.getSharedPreferences("order_config", Context.MODE_PRIVATE).getInt("alpha", 50));

        ActivityController<side_config> controller = start();
        // Destroying the side screen starts ObtaDorService. Its intent is reused below to run the
        // service by hand.
        controller.pause().stop().destroy();
        Intent service = shadowOf(controller.get()).getNextStartedService();
        assertEquals(ObtaDorService.class.getName(), service.getComponent().getClassName());

        // Gives app_list one row, so the sticker service has an app to show.
        new AppListDbHelper(ctx).getWritableDatabase().insert("app_list", null, row("Alpha"));
        ObtaDorService.needsRefresh = true;
        // With needsRefresh set, one start command clears the flag, stops the service and starts
        // the sticker service.
        ObtaDorService refresher = Robolectric.buildService(ObtaDorService.class, service).create().startCommand(0, 1).get();
        assertFalse(ObtaDorService.needsRefresh);
        assertTrue(shadowOf(refresher).isStoppedBySelf());
        Intent stickers = shadowOf(refresher).getNextStartedService();
        assertEquals(AppStickerposition.class.getName(), stickers.getComponent().getClassName());

        AppStickerposition sticker = Robolectric.buildService(AppStickerposition.class, stickers).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(sticker.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof ImageView) {
                // The stored alpha of 30 reaches the overlay window as 30 / 100 = 0.3. The check
                // passes on the first ImageView found.
                assertEquals(0.3f, ((WindowManager.LayoutParams) view.getLayoutParams()).alpha, 0.001f);
                return;
            }
        }
        fail("no sticker overlay");
    }
}
