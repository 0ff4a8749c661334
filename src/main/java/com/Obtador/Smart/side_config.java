/*
 * Edits the list of app icons, shortcuts and a widget entry that the side panel shows, and the
 * panel's top and bottom margins. The entries live in the SQLite side_list table and are read into
 * the items list. refreshGrid turns items into the single page of a drag-and-drop grid. Before
 * each add, the current grid order is copied back into items by syncItemsFromGrid, and the new
 * entry is appended after it. Apps are added from a launcher list, and shortcuts through the
 * system create-shortcut flow and onActivityResult. On destroy, the static dirty flag decides
 * whether the whole table is rewritten from the grid, and the margins are saved to
 * SharedPreferences when a slider moved.
 */
package com.Obtador.Smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives clicks from the full-list view and the title view, and both of them open the options
 * menu.
 */
public class side_config extends Activity implements View.OnClickListener {
    /**
     * Working copy of the panel entries. It is rebuilt from the grid before each addition or
     * removal, so the grid's drag order is the order that gets saved.
     */
    private ArrayList<AppEntry> items;
    private GridAdapter gridAdapter;
    /**
     * Static, so every instance of this activity shares it. Add and remove actions set it, and
     * onDestroy reads it, writes side_list from the grid, then clears it.
     */
    public static boolean dirty;
    private PackageManager packageManager;
    int lastWidth = -1;
    /**
     * screenWidth, screenHeight and density are filled by readScreenMetrics, which reads the
     * display metrics in pixels.
     */
    int screenWidth = -1;
    int screenHeight = -1;
    int lastHeight = -1;
    /**
     * Scratch values for rebuildGridFromDb. Each row overwrites them before they go into its
     * AppItem.
     */
    private Drawable pendingIcon;
    private Intent launchIntent;
    /**
     * elapsedRealtime of the last grid tap that was acted on. The grid click handler uses it to
     * drop taps that come less than 400 ms later.
     */
    private long lastTapTime = 0L;
    /**
     * Set to 0 when a shortcut source is picked. After the icon is stored, it holds the id
     * returned by the shortcut store, and insertShortcutEntry writes that id as rpid.
     */
    private long shortcutId;
    /**
     * Shared by AppListAdapter and several loaders, and each of them reassigns it. The adapter
     * reads this field on every call, so its positions index whatever list the field holds at that
     * moment.
     */
    private List<ResolveInfo> launcherActivities;
    /**
     * shortcutClass, shortcutPackage, posX, posY and shortcutKind are set by the shortcut picker's
     * click handler. They are read when the create-shortcut result comes back in
     * addShortcutFromIntent.
     */
    private String shortcutClass;
    private TextView titleView;
    /**
     * Set by loadSideList when a stored row's package is no longer installed. onCreate then
     * rewrites the table without those rows.
     */
    private boolean needsSave = false;
    private SideListDbHelper sideListHelper;
    private PagedDragDropGrid grid;
    float density;
    private String shortcutPackage;
    private SlidingDrawer drawer;
    ViewGroup.LayoutParams layoutParams;
    private String posX;
    private String posY;
    private int shortcutKind;
    /**
     * Margins in pixels, loaded from the order_config preferences. The top bar shows half the
     * screen height minus topMargin. The bottom bar shows bottomMargin directly.
     */
    private int topMargin = 0;
    private WindowManager windowManager;
    private VerticalSeekBar seekBarTop;
    private VerticalSeekBar seekBarBottom;
    private DisplayMetrics displayMetrics;
    /**
     * Set only when a slider change passes the minimum-gap check. onDestroy saves the margins only
     * when it is true.
     */
    private boolean marginsChanged = false;
    private int bottomMargin = 0;
    private int lastProgress = 0;
    /**
     * The pages handed to GridAdapter. Every method that builds this list gives it exactly one
     * page.
     */
    private List<GridPage> groups = new ArrayList<>();
    /**
     * Runs each time the title view is laid out. On devices without a permanent menu key and
     * without a hardware back key, it shrinks the root layout so the navigation bar does not cover
     * it.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // A layout whose four edges are all zero is skipped.
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                if (side_config.this.hasSoftKeys()) {
                    int navigationBarHeight = side_config.this.getNavigationBarHeight();
                    side_config.this.resizeRootLayout(navigationBarHeight);
                }
            }

        }
    };

    /**
     * Lists every launcher activity, sorted by display label, with its icon and an add button on
     * each row.
     */
    class AppListAdapter extends BaseAdapter {
        Context context;
        int layoutId;
        LayoutInflater inflater;

        public AppListAdapter(Context context, int layoutId) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The query result goes into the outer field, so later reads from the outer class see
            // this sorted list until another method replaces it.
            side_config.this.launcherActivities = side_config.this.packageManager.queryIntentActivities(launcherIntent, 0);
            Collections.sort(side_config.this.launcherActivities, new ResolveInfo.DisplayNameComparator(side_config.this.packageManager));
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return side_config.this.launcherActivities.size();
        }

        @Override
        public String getItem(int position) {
            return side_config.this.launcherActivities.get(position).loadLabel(side_config.this.packageManager).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses the recycled row view when the list passes one in, and inflates a new row
            // only when it does not.
            if (view == null) {
                view = this.inflater.inflate(this.layoutId, parent, false);
            }

            ImageView iconView = (ImageView) view.findViewById(R.id.img);

            // If the package cannot be found, the stack trace is printed and the image view keeps
            // the drawable it already had.
            try {
                iconView.setImageDrawable(side_config.this.packageManager.getApplicationIcon(side_config.this.launcherActivities.get(position).activityInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            TextView labelView = (TextView) view.findViewById(R.id.text);
            labelView.setText(side_config.this.launcherActivities.get(position).loadLabel(side_config.this.packageManager).toString());
            Button addButton = (Button) view.findViewById(R.id.btn);
            // The handler captures the final position, so a tap adds the launcher activity at that
            // index of the outer list.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // addResolvedApp changes only the in-memory items, so this flag is what makes
                    // onDestroy write the new app to side_list.
                    side_config.dirty = true;
                    // Returns false, after showing its own toast, when an entry with the same
                    // label, package and activity is already listed. In that case the grid is not
                    // rebuilt.
                    if (side_config.this.addResolvedApp(side_config.this.launcherActivities, position)) {
                        String message = side_config.this.launcherActivities.get(position).loadLabel(side_config.this.packageManager).toString() + side_config.this.getString(R.string.message4);
                        Toast.makeText(AppListAdapter.this.context, message, Toast.LENGTH_SHORT).show();
                        side_config.this.refreshGrid();
                    }

                }
            });
            return view;
        }
    }

    /**
     * Shows only the icon of each AppEntry in the list given to its constructor. getItem returns
     * the entry's label.
     */
    class IconListAdapter extends BaseAdapter {
        Context context;
        int layoutId;
        ArrayList<AppEntry> items;
        LayoutInflater inflater;

        public IconListAdapter(Context context, int layoutId, ArrayList<AppEntry> items) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public String getItem(int position) {
            return this.items.get(position).label;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = this.inflater.inflate(this.layoutId, parent, false);
            }

            ImageView iconView = (ImageView) view.findViewById(R.id.side_img2);
            iconView.setImageDrawable(this.items.get(position).icon);
            return view;
        }
    }

    /**
     * Sets the root layout height to the real screen height minus the navigation bar and the
     * status bar. For example, a real height of 1920, a bar height of 144 and a status bar of 72
     * give a root height of 1704.
     */
    private void resizeRootLayout(int navigationBarHeight) {
        LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.side_root);
        ViewGroup.LayoutParams rootParams = rootLayout.getLayoutParams();
        Point screenSize = this.getRealScreenSize();
        // getIdentifier returns 0 when the platform defines no such dimension. The status bar
        // height then stays 0.
        int statusBarId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(statusBarId);
        }

        rootParams.height = screenSize.y - navigationBarHeight - statusBarHeight;
        rootLayout.setLayoutParams(rootParams);
    }

    /**
     * Handles the data returned by an ACTION_CREATE_SHORTCUT activity. The icon is taken from the
     * bitmap extra first, then from an icon resource in the source app. If neither gives a bitmap,
     * this app's own icon is used.
     */
    private void addShortcutFromIntent(Intent data) {
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Intent shortcutIntent = (Intent) data.getExtras().get(Intent.EXTRA_SHORTCUT_INTENT);
        Parcelable iconExtra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap bitmap;
        // The instanceof test is already false for null. Any parcelable that is not a Bitmap goes
        // on to the resource lookup.
        if (iconExtra != null && iconExtra instanceof Bitmap) {
            bitmap = (Bitmap) iconExtra;
        } else {
            bitmap = null;
        }

        if (bitmap == null) {
            Parcelable iconResourceExtra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (iconResourceExtra != null && iconResourceExtra instanceof Intent.ShortcutIconResource) {
                try {
                    Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) iconResourceExtra;
                    // Loads the named drawable from the other app's resources. Any exception
                    // leaves bitmap null, and the fallback below then applies.
                    Resources appResources = this.getPackageManager().getResourcesForApplication(iconResource.packageName);
                    bitmap = BitmapFactory.decodeResource(appResources, appResources.getIdentifier(iconResource.resourceName, null, null));
                } catch (Exception e) {
                }
            }
        }
        // A shortcut that comes with no usable icon shows this app's icon.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.mind);
        }

        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
        // Built from the package and class of the picked shortcut source. Only the label, package
        // and activity fields matter for the uniqueness check.
        AppEntry entry = new AppEntry(drawable, name, this.shortcutPackage, this.shortcutClass, this.posX, this.posY, this.shortcutId, this.shortcutKind);
        if (this.isEntryUnique(entry)) {
            // The icon is stored as PNG together with the shortcut intent's URI string. The
            // returned record id becomes shortcutId before insertShortcutEntry uses it.
            this.shortcutId = this.saveIconToStore(bitmap, shortcutIntent.toURI().toString());
            // In the code shown, insertShortcutEntry returns true on every call. After it, the
            // toast always shows and the grid is rebuilt.
            if (this.insertShortcutEntry(entry)) {
                String message = entry.label + this.getString(R.string.message4);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                this.refreshGrid();
            }

        }
    }

    /**
     * Re-reads app_list and keeps the rows that still resolve to an installed launchable activity
     * with the stored label. It writes those rows back through saveAppList, then empties items.
     * The two failure paths that query side_list call this first to recover.
     */
    private void loadAppListTable() {
        this.items = new ArrayList<>();
        SQLiteOpenHelper helper = new AppListDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        ApplicationInfo appInfo = null;
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.launcherActivities = this.packageManager.queryIntentActivities(launcherIntent, 0);
        Cursor cursor = db.rawQuery("SELECT rappname, rapp_pkg, rpos_x, rpos_y FROM app_list", null);
        Intent packageLaunchIntent = null;
        String resolvedLabel = null;
        String activityName = null;

        while (cursor.moveToNext()) {
            String appName = cursor.getString(0);
            boolean found = true;
            String packageName = cursor.getString(1);
            String positionX = cursor.getString(2);
            String positionY = cursor.getString(3);
            boolean installed;

            try {
                appInfo = this.packageManager.getApplicationInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                installed = false;
            }

            if (appInfo != null) {
                packageLaunchIntent = this.packageManager.getLaunchIntentForPackage(packageName);
            }

            // A row whose package has no launch intent is skipped, so it is dropped when the table
            // is rewritten.
            if (packageLaunchIntent == null) {
                continue;
            }

            // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category.
            // The first match gives the label that is compared with the stored name.
            List<ResolveInfo> resolved = this.packageManager.queryIntentActivities(packageLaunchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved != null && resolved.size() > 0) {
                resolvedLabel = resolved.get(0).loadLabel(this.packageManager).toString();
            }

            // A package can have several launcher entries with different labels. When the stored
            // name is not the default label, the stored row is kept only if one launcher activity
            // of that package has exactly that label.
            if (!resolvedLabel.equals(appName)) {
                // the stored name differs from the default label: look for a matching launcher activity
                found = false;
                for (int index = 0; index < this.launcherActivities.size(); ++index) {
                    if (this.launcherActivities.get(index).activityInfo.packageName.equals(packageName) && this.launcherActivities.get(index).loadLabel(this.packageManager).toString().equals(appName)) {
                        activityName = this.launcherActivities.get(index).activityInfo.name;
                        found = true;
                        break;
                    }
                }
            } else {
                // When the labels match, the default activity is used. The row is kept only if the
                // earlier getApplicationInfo call succeeded.
                activityName = resolved.get(0).activityInfo.name;
                found = installed;
            }

            if (found) {
                AppEntry entry = new AppEntry(null, appName, packageName, activityName, positionX, positionY, 0L, 0);
                this.items.add(entry);
            }
        }

        cursor.close();
        helper.close();
        // The table is dropped and refilled from the kept rows. removeAll on the list itself then
        // empties it, so items holds nothing when this returns.
        this.saveAppList(this.items);
        this.items.removeAll(this.items);
    }

    /**
     * Does the same as loadAppListTable but for side_list. Every rewritten row gets rpid 0 and
     * rkind 0, so any row that was a shortcut comes back as a plain app row.
     */
    private void loadSideListTable() {
        this.items = new ArrayList<>();
        SQLiteOpenHelper helper = new SideListDbHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        ApplicationInfo appInfo = null;
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        this.launcherActivities = this.packageManager.queryIntentActivities(launcherIntent, 0);
        Cursor cursor = db.rawQuery("SELECT rappname, rapp_pkg, rpos_x, rpos_y FROM side_list", null);
        Intent packageLaunchIntent = null;
        String resolvedLabel = null;
        String activityName = null;

        while (cursor.moveToNext()) {
            String appName = cursor.getString(0);
            boolean found = true;
            String packageName = cursor.getString(1);
            String positionX = cursor.getString(2);
            String positionY = cursor.getString(3);
            boolean installed;

            try {
                appInfo = this.packageManager.getApplicationInfo(packageName, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                installed = false;
            }

            if (appInfo != null) {
                packageLaunchIntent = this.packageManager.getLaunchIntentForPackage(packageName);
            }

            if (packageLaunchIntent == null) {
                continue;
            }

            List<ResolveInfo> resolved = this.packageManager.queryIntentActivities(packageLaunchIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved != null && resolved.size() > 0) {
                resolvedLabel = resolved.get(0).loadLabel(this.packageManager).toString();
            }

            if (!resolvedLabel.equals(appName)) {
                // the stored name differs from the default label: look for a matching launcher activity
                found = false;
                for (int index = 0; index < this.launcherActivities.size(); ++index) {
                    if (this.launcherActivities.get(index).activityInfo.packageName.equals(packageName) && this.launcherActivities.get(index).loadLabel(this.packageManager).toString().equals(appName)) {
                        activityName = this.launcherActivities.get(index).activityInfo.name;
                        found = true;
                        break;
                    }
                }
            } else {
                activityName = resolved.get(0).activityInfo.name;
                found = installed;
            }

            if (found) {
                AppEntry entry = new AppEntry(null, appName, packageName, activityName, positionX, positionY, 0L, 0);
                this.items.add(entry);
            }
        }

        cursor.close();
        helper.close();
        this.saveSideListTable(this.items);
        this.items.removeAll(this.items);
    }

    /**
     * Returns one AppInfo per launcher activity, sorted by label, with its icon loaded. Each has
     * id 0 and kind 0. It also replaces the shared launcherActivities field with the sorted list.
     */
    private ArrayList<AppInfo> buildAppInfoList(boolean reload) {
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> result = new ArrayList<>();
        this.launcherActivities = this.packageManager.queryIntentActivities(launcherIntent, 0);
        Collections.sort(this.launcherActivities, new ResolveInfo.DisplayNameComparator(this.packageManager));

        for (int index = 0; index < this.launcherActivities.size(); ++index) {
            AppInfo appInfo = new AppInfo();
            appInfo.label = this.launcherActivities.get(index).loadLabel(this.packageManager).toString();
            appInfo.packageName = this.launcherActivities.get(index).activityInfo.packageName;
            appInfo.activityName = this.launcherActivities.get(index).activityInfo.name;
            appInfo.icon = this.launcherActivities.get(index).activityInfo.applicationInfo.loadIcon(this.packageManager);
            appInfo.id = 0L;
            appInfo.kind = 0;
            result.add(appInfo);
        }

        return result;
    }

    /**
     * The adapter's constructor queries and sorts the launcher activities, so each call refreshes
     * the list shown in list3.
     */
    private void populateAppList() {
        AppListAdapter adapter = new AppListAdapter(this, R.layout.icontext);
        ListView listView = (ListView) this.findViewById(R.id.list3);
        listView.setAdapter(adapter);
    }

    /**
     * On API 17 and later, getRealSize gives the full display, including the system bars. On API
     * 14 to 16, the raw size getters are called by reflection. If those fail, or on older
     * versions, the point stays 0,0.
     */
    private Point getRealScreenSize() {
        Display display = this.windowManager.getDefaultDisplay();
        Point size = new Point();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            }
        }

        return size;
    }

    /**
     * Returns 0 when the platform defines no navigation_bar_height dimension.
     */
    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : 0;
    }

    /**
     * True only when the device has neither a permanent menu key nor a hardware back key. Only
     * then does the layout listener resize the root.
     */
    private boolean hasSoftKeys() {
        boolean hasMenuKey = ViewConfiguration.get(this.getApplicationContext()).hasPermanentMenuKey();
        boolean noBackKey = !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey && noBackKey;
    }

    /**
     * Fills items from side_list in row order. Rows whose package is not installed are dropped,
     * and needsSave is set so onCreate rewrites the table. The icon depends on the row: the widget
     * label gets the widget icon, kind 0 gets the app icon, and any other kind gets the bitmap
     * stored under its rpid.
     */
    private void loadSideList() {
        this.items = new ArrayList<>();
        SQLiteDatabase db = this.sideListHelper.getReadableDatabase();

        Cursor cursor;
        try {
            // If this query throws, both tables are rebuilt by the loaders, which recreate them
            // through the helpers' onCreate, and the query is run again. An exception on the
            // second query is not caught.
            cursor = db.rawQuery("SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM side_list", null);
        } catch (Exception e) {
            // query failed: rebuild both tables and query again
            this.sideListHelper.close();
            this.loadAppListTable();
            this.loadSideListTable();
            cursor = this.sideListHelper.getReadableDatabase().rawQuery("SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM side_list", null);
        }

        ApplicationInfo appInfo = null;
        Drawable icon = null;

        while (cursor.moveToNext()) {
            boolean found = false;
            String appName = cursor.getString(0);
            String packageName = cursor.getString(1);
            String activityName = cursor.getString(2);
            String positionX = cursor.getString(3);
            String positionY = cursor.getString(4);
            long recordId = cursor.getLong(5);
            int kind = cursor.getInt(6);
            // Reset for each row, so a failed lookup drops that row instead of reusing the
            // previous row's ApplicationInfo.
            appInfo = null;

            try {
                appInfo = this.packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (appInfo != null) {
                // The widget entry is recognised only by its label matching the widget_name
                // string.
                if (appName.equals(this.getResources().getString(R.string.widget_name))) {
                    icon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.mindw, null);
                } else if (kind == 0) {
                    icon = appInfo.loadIcon(this.packageManager);
                } else {
                    // For shortcut rows, rpid is the key of the record in the shortcut store, and
                    // its icon bytes are decoded as a bitmap.
                    ShortcutDao shortcutDao = new ShortcutDao(this);
                    shortcutDao.open();
                    byte[] iconBytes = shortcutDao.queryById(recordId).getIcon();
                    shortcutDao.close();
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(iconBytes));
                    icon = new BitmapDrawable(this.getResources(), bitmap);
                }

                found = true;
            }

            if (found) {
                AppEntry entry = new AppEntry(icon, appName, packageName, activityName, positionX, positionY, recordId, kind);
                this.items.add(entry);
            } else {
                this.needsSave = true;
            }
        }
        cursor.close();

    }

    /**
     * Both bars range from 0 to half the screen height. For example, with a height of 1920 and
     * topMargin 100, the top bar starts at 960 − 100 = 860. With bottomMargin 200, the bottom bar
     * starts at 200.
     */
    private void setupSeekBars() {
        this.displayMetrics = new DisplayMetrics();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.displayMetrics);
        this.windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = this.windowManager.getDefaultDisplay();
        display.getMetrics(this.displayMetrics);
        this.loadMargins();
        this.seekBarTop = (VerticalSeekBar) this.findViewById(R.id.SeekBar01);
        this.seekBarTop.setMax(this.displayMetrics.heightPixels / 2);
        this.seekBarTop.setProgress(this.displayMetrics.heightPixels / 2 - this.topMargin);
        this.seekBarTop.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                // The top margin is half the height minus the top bar's progress, and the bottom
                // margin is the bottom bar's progress. With a height of 1920, top progress 200 and
                // bottom progress 900, the margins are 760 + 900 = 1660. That leaves 260 px, so
                // the bar is put back.
                int halfHeight = side_config.this.displayMetrics.heightPixels / 2;
                int bottomProgress = side_config.this.seekBarBottom.getProgress();
                int height = side_config.this.displayMetrics.heightPixels;
                // keep at least 350 px between both margins
                if (height - (halfHeight - progress + bottomProgress) < 350) {
                    // lastProgress is one field shared by both bars. It holds the touched bar's
                    // progress from the start of its touch and after each accepted change.
                    bar.setProgress(side_config.this.lastProgress);
                } else {
                    // An accepted value becomes the new restore point and marks the margins for
                    // saving in onDestroy.
                    side_config.this.lastProgress = bar.getProgress();
                    side_config.this.marginsChanged = true;
                }

            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
                // Recording the progress at touch start gives the first rejected change a value to
                // go back to.
                side_config.this.lastProgress = bar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
                side_config.this.lastProgress = bar.getProgress();
            }
        });
        this.seekBarBottom = (VerticalSeekBar) this.findViewById(R.id.SeekBar02);
        this.seekBarBottom.setMax(this.displayMetrics.heightPixels / 2);
        this.seekBarBottom.setProgress(this.bottomMargin);
        this.seekBarBottom.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                // Here the bar's own progress is the bottom margin, and the top margin comes from
                // the other bar. With a height of 1920, top progress 860 (margin 100) and bottom
                // progress 1500, the margins total 1600. That leaves 320 px, which is under 350,
                // so the bar is reverted.
                int halfHeight = side_config.this.displayMetrics.heightPixels / 2;
                int topProgress = side_config.this.seekBarTop.getProgress();
                int height = side_config.this.displayMetrics.heightPixels;
                // keep at least 350 px between both margins
                if (height - (progress + (halfHeight - topProgress)) < 350) {
                    bar.setProgress(side_config.this.lastProgress);
                } else {
                    side_config.this.lastProgress = bar.getProgress();
                    side_config.this.marginsChanged = true;
                }

            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
                side_config.this.lastProgress = bar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
                side_config.this.lastProgress = bar.getProgress();
            }
        });
    }

    /**
     * Returns false as soon as an entry matches all three of the activity's label, package and
     * class name, and true when none does. An app is therefore a duplicate only when all three
     * values are equal.
     */
    private boolean isAppNotInList(List<ResolveInfo> resolveInfos, int position) {
        boolean notInList = true;

        for (int index = 0; index < this.items.size(); ++index) {
            if (this.items.get(index).label.equals(resolveInfos.get(position).loadLabel(this.packageManager).toString()) && this.items.get(index).packageName.equals(resolveInfos.get(position).activityInfo.packageName) && this.items.get(index).activityName.equals(resolveInfos.get(position).activityInfo.name)) {
                notInList = false;
                break;
            }
        }

        return notInList;
    }

    /**
     * The widget entry counts as present when an item has the widget_name label and this app's own
     * package name.
     */
    private boolean isWidgetNotAdded() {
        for (int index = 0; index < this.items.size(); ++index) {
            if (this.items.get(index).label.equals(this.getResources().getString(R.string.widget_name)) && this.items.get(index).packageName.equals(this.getApplicationContext().getPackageName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Both margins default to 0 when they have never been saved.
     */
    private void loadMargins() {
        SharedPreferences preferences = this.getSharedPreferences("order_config", Context.MODE_PRIVATE);
        this.topMargin = preferences.getInt("top_margin", 0);
        this.bottomMargin = preferences.getInt("bottom_margin", 0);
    }

    /**
     * Builds the grid page straight from side_list, giving each item a launch intent. Kind 0 rows
     * get an explicit launcher intent for their component. Other rows open Shortcutdisplay, with
     * the stored bundle string passed under the extra "intent". Rows whose package lookup fails
     * are left out.
     */
    private boolean rebuildGridFromDb() {
        this.sideListHelper = new SideListDbHelper(this);
        SQLiteDatabase db = this.sideListHelper.getReadableDatabase();
        List<AppItem> pageItems = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM side_list", null);

        // Clearing the old page and removing it from the adapter may throw, including when no
        // adapter has been built yet. Those exceptions are ignored so the rebuild can go on.
        try {
            this.grid.clearPage(0);
        } catch (Exception e) {
        }

        try {
            this.gridAdapter.removePage(0);
        } catch (Exception e) {
        }

        this.groups.clear();
        GridPage page = new GridPage();
        ApplicationInfo appInfo = null;

        while (cursor.moveToNext()) {
            String appName = cursor.getString(0);
            String packageName = cursor.getString(1);
            String activityName = cursor.getString(2);
            long recordId = cursor.getLong(5);
            int kind = cursor.getInt(6);

            try {
                appInfo = this.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (Exception e) {
            }

            if (appInfo != null) {
                AppItem item;
                if (kind == 0) {
                    this.launchIntent = new Intent();
                    this.launchIntent.setAction(Intent.ACTION_MAIN);
                    this.launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    this.launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.launchIntent.setComponent(new ComponentName(packageName, activityName));
                    if (appName.equals(this.getResources().getString(R.string.widget_name))) {
                        this.pendingIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.mindw, null);
                    } else {
                        try {
                            this.pendingIcon = this.packageManager.getApplicationIcon(packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // The id is the item's index on the page, so ids run from 0 to n−1 in row
                    // order.
                    item = new AppItem(pageItems.size(), 0, appName, packageName, activityName, this.pendingIcon, recordId, kind, this.launchIntent);
                } else {
                    ShortcutDao shortcutDao = new ShortcutDao(this);
                    shortcutDao.open();
                    ShortcutRecord record = shortcutDao.queryById(recordId);
                    shortcutDao.close();
                    byte[] iconBytes = record.getIcon();
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(iconBytes));
                    this.pendingIcon = new BitmapDrawable(this.getResources(), bitmap);
                    String bundle = record.getBundle();
                    this.launchIntent = new Intent(this.getApplicationContext(), Shortcutdisplay.class);
                    this.launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    this.launchIntent.putExtra("intent", bundle);
                    item = new AppItem(pageItems.size(), 0, appName, packageName, activityName, this.pendingIcon, recordId, kind, this.launchIntent);
                }

                pageItems.add(item);
            }
        }

        page.setItems(pageItems);
        this.groups.add(page);
        cursor.close();
        this.sideListHelper.close();
        this.gridAdapter = new GridAdapter(this, this.grid, this.groups, 45);
        this.gridAdapter.configure(45, 45, 45, 1);
        this.grid.setAdapter(this.gridAdapter);
        return true;
    }

    /**
     * Rebuilds the one grid page from items. Each AppItem's id is its index in items, and it has
     * no launch intent. The grid click handler passes that id to removeItemAt as an index.
     */
    private boolean refreshGrid() {
        try {
            this.grid.clearPage(0);
        } catch (Exception e) {
        }

        try {
            this.gridAdapter.removePage(0);
        } catch (Exception e) {
        }

        List<AppItem> pageItems = new ArrayList<>();
        this.groups.clear();
        GridPage page = new GridPage();

        for (int index = 0; index < this.items.size(); ++index) {
            pageItems.add(new AppItem(index, 0, this.items.get(index).label, this.items.get(index).packageName, this.items.get(index).activityName, this.items.get(index).icon, this.items.get(index).id, this.items.get(index).kind, null));
        }

        page.setItems(pageItems);
        this.groups.add(page);
        this.gridAdapter = new GridAdapter(this, this.grid, this.groups, 45);
        this.gridAdapter.configure(45, 45, 45, 1);
        this.grid.setAdapter(this.gridAdapter);
        return true;
    }

    /**
     * Shows the icon of the first activity that handles the home intent, plus the fixed add and
     * power icons. If the home app's info cannot be loaded, the drawable stays null and the home
     * image is cleared.
     */
    private void bindBottomIcons() {
        Intent homeIntent = new Intent();
        homeIntent.setAction(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> homeActivities = this.packageManager.queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String homePackage;
        if (homeActivities != null && homeActivities.size() > 0) {
            homePackage = homeActivities.get(0).activityInfo.packageName;
            homeIntent.setAction(Intent.ACTION_MAIN);
        } else {
            homePackage = null;
        }

        ApplicationInfo homeInfo = null;

        try {
            homeInfo = this.packageManager.getApplicationInfo(homePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Drawable drawable = null;
        if (homeInfo != null) {
            drawable = homeInfo.loadIcon(this.packageManager);
        }

        ((ImageView) this.findViewById(R.id.home_img2)).setImageDrawable(drawable);
        drawable = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.add1, null);
        ((ImageView) this.findViewById(R.id.add_img2)).setImageDrawable(drawable);
        drawable = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.power1, null);
        ((ImageView) this.findViewById(R.id.power_img)).setImageDrawable(drawable);
    }

    /**
     * Metrics are read before the bottom icons are bound. The drawer is opened at once, so the
     * screen starts with it expanded.
     */
    private void setupDrawer() {
        this.readScreenMetrics();
        this.drawer = (SlidingDrawer) this.findViewById(R.id.drawer2);
        this.bindBottomIcons();
        this.drawer.open();
    }

    /**
     * Drops side_list, recreates it through the helper's onCreate, and inserts one row per element
     * of the items field, in list order. Every key of the shared ContentValues is overwritten on
     * each pass, so no value carries over from the previous row.
     */
    private void saveSideList(ArrayList<AppEntry> entries) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.sideListHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS side_list");
        this.sideListHelper.onCreate(db);
        db = this.sideListHelper.getWritableDatabase();

        for (int index = 0; index < this.items.size(); ++index) {
            values.put("rappname", this.items.get(index).label);
            values.put("rapp_pkg", this.items.get(index).packageName);
            values.put("rapp_act", this.items.get(index).activityName);
            values.put("rpos_x", this.items.get(index).posX);
            values.put("rpos_y", this.items.get(index).posY);
            values.put("rpid", this.items.get(index).id);
            values.put("rkind", this.items.get(index).kind);
            db.insert("side_list", null, values);
        }

        this.sideListHelper.close();
    }

    /**
     * Rewrites app_list from the given entries. rpid is set to 0 and rkind to 0 for every row.
     */
    private void saveAppList(ArrayList<AppEntry> entries) {
        ContentValues values = new ContentValues();
        SQLiteOpenHelper helper = new AppListDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS app_list");
        helper.onCreate(db);
        db = helper.getWritableDatabase();

        for (int index = 0; index < entries.size(); ++index) {
            values.put("rappname", entries.get(index).label);
            values.put("rapp_pkg", entries.get(index).packageName);
            values.put("rapp_act", entries.get(index).activityName);
            values.put("rpos_x", entries.get(index).posX);
            values.put("rpos_y", entries.get(index).posY);
            values.put("rpid", 0L);
            values.put("rkind", 0);
            db.insert("app_list", null, values);
        }

        helper.close();
    }

    /**
     * Returns false when the widget entry is already listed. Otherwise, it copies the grid order
     * into items first, so the widget is appended after the current arrangement. Its activity name
     * is this package's name followed by ".WidgetSticker_side".
     */
    private boolean addWidgetEntry() {
        if (!this.isWidgetNotAdded()) {
            return false;
        } else {
            Drawable widgetIcon = ResourcesCompat.getDrawable(this.getResources(), R.mipmap.mindw, null);
            this.syncItemsFromGrid(this.groups);
            String widgetName = this.getResources().getString(R.string.widget_name);
            String packageName = this.getApplicationContext().getPackageName();
            AppEntry entry = new AppEntry(widgetIcon, widgetName, packageName, packageName + ".WidgetSticker_side", "0", "0", 0L, 0);
            this.items.add(entry);
            return true;
        }
    }

    /**
     * The top value is turned back from bar progress into a margin. For example, with a height of
     * 1920 and top progress 860, 960 − 860 = 100 is saved as top_margin.
     */
    private void saveMargins() {
        SharedPreferences.Editor editor = this.getSharedPreferences("order_config", Context.MODE_PRIVATE).edit();
        editor.putInt("top_margin", this.displayMetrics.heightPixels / 2 - this.seekBarTop.getProgress());
        editor.putInt("bottom_margin", this.seekBarBottom.getProgress());
        editor.apply();
    }

    /**
     * Deletes every side_list row that has this label, package and activity. If there are
     * duplicate rows with the same three values, all of them go. The values are passed as bound
     * arguments.
     */
    private void deleteEntryFromDb(ArrayList<AppEntry> entries, int index) {
        final String label = entries.get(index).label;
        final String packageName = entries.get(index).packageName;
        final String activityName = entries.get(index).activityName;
        SQLiteDatabase db = this.sideListHelper.getWritableDatabase();
        db.execSQL("DELETE FROM side_list WHERE rappname = ? AND rapp_pkg = ? AND rapp_act = ?;",
                new Object[]{label, packageName, activityName});
        this.sideListHelper.close();
    }

    /**
     * Replaces items with the entries of the adapter's first page, in grid order. Positions are
     * reset to "0","0", and the id comes from getCreatedTime. It then clears grid page 0 and swaps
     * the caller's list for one new page holding the same AppItems. The adapter must already have
     * a page, or pages.get(0) throws.
     */
    private void syncItemsFromGrid(List<GridPage> pagesOut) {
        List<GridPage> rebuiltPages = new ArrayList<>();
        List<GridPage> pages = new ArrayList<>();
        pages.addAll(this.gridAdapter.getPages());
        this.items.clear();
        GridPage page = new GridPage();
        List<AppItem> pageItems = new ArrayList<>();

        for (int index = 0; index < pages.get(0).getItems().size(); ++index) {
            pageItems.add(pages.get(0).getItems().get(index));
            this.items.add(new AppEntry(pages.get(0).getItems().get(index).getIcon(),
                    pages.get(0).getItems().get(index).getName(),
                    pages.get(0).getItems().get(index).getPackageName(),
                    pages.get(0).getItems().get(index).getActivityName(), "0", "0",
                    pages.get(0).getItems().get(index).getCreatedTime(),
                    pages.get(0).getItems().get(index).getKind()));
        }

        page.setItems(pageItems);
        rebuiltPages.add(page);
        this.grid.clearPage(0);
        pagesOut.clear();
        pagesOut.addAll(rebuiltPages);
    }

    /**
     * Appends the launcher activity at the given position after syncing the grid order. If it is
     * already listed, it shows message1 and returns false. It does not touch the database.
     */
    private boolean addResolvedApp(List<ResolveInfo> resolveInfos, int position) {
        if (!this.isAppNotInList(resolveInfos, position)) {
            Toast.makeText(this, this.getString(R.string.message1), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            ApplicationInfo appInfo;

            try {
                appInfo = this.packageManager.getApplicationInfo(resolveInfos.get(position).activityInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appInfo = null;
            }

            Drawable icon = null;
            if (appInfo != null) {
                icon = appInfo.loadIcon(this.packageManager);
            }

            // Syncing before the add keeps any drag reordering. Without it, refreshGrid would
            // rebuild from a stale items list.
            this.syncItemsFromGrid(this.groups);
            AppEntry entry = new AppEntry(icon, resolveInfos.get(position).loadLabel(this.packageManager).toString(), resolveInfos.get(position).activityInfo.packageName, resolveInfos.get(position).activityInfo.name, "0", "0", 0L, 0);
            this.items.add(entry);
            return true;
        }
    }

    /**
     * Used by loadSideListTable. It rewrites side_list with rpid 0 and rkind 0 in every row.
     */
    private void saveSideListTable(ArrayList<AppEntry> entries) {
        ContentValues values = new ContentValues();
        SQLiteOpenHelper helper = new SideListDbHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS side_list");
        helper.onCreate(db);
        db = helper.getWritableDatabase();

        for (int index = 0; index < entries.size(); ++index) {
            values.put("rappname", entries.get(index).label);
            values.put("rapp_pkg", entries.get(index).packageName);
            values.put("rapp_act", entries.get(index).activityName);
            values.put("rpos_x", entries.get(index).posX);
            values.put("rpos_y", entries.get(index).posY);
            values.put("rpid", 0L);
            values.put("rkind", 0);
            db.insert("side_list", null, values);
        }

        helper.close();
    }

    /**
     * The position indexes items in the order refreshGrid last built, because grid item ids are
     * those indexes. The row is deleted and its three identifying values are read before
     * syncItemsFromGrid rebuilds items. After that, the entry is found again by those values, and
     * only the first match is removed.
     */
    private void removeItemAt(int position) {
        this.deleteEntryFromDb(this.items, position);
        String label = this.items.get(position).label;
        String packageName = this.items.get(position).packageName;
        String activityName = this.items.get(position).activityName;
        this.syncItemsFromGrid(this.groups);

        for (int index = 0; index < this.items.size(); ++index) {
            if (this.items.get(index).label.equals(label) && this.items.get(index).packageName.equals(packageName) && this.items.get(index).activityName.equals(activityName)) {
                this.items.remove(index);
                break;
            }
        }

        this.refreshGrid();
    }

    /**
     * Reads the default display's metrics in pixels into screenWidth, screenHeight and density.
     */
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.density = metrics.density;
    }

    /**
     * Returns false, and shows message1, when side_list already has a row with the same label,
     * package and activity. If the query throws, it uses the same rebuild-and-retry recovery as
     * loadSideList. The helper is closed on both return paths.
     */
    private boolean isEntryUnique(AppEntry entry) {
        SQLiteDatabase db = this.sideListHelper.getReadableDatabase();
        String label = entry.label.replaceAll("'", "\\'");
        String packageName = entry.packageName.replaceAll("'", "\\'");
        String activityName = entry.activityName.replaceAll("'", "\\'");
        String query = "SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM side_list WHERE rappname = ? AND rapp_pkg = ? AND rapp_act = ?;";
        String[] args = new String[]{label, packageName, activityName};
        Cursor cursor;
        try {
            cursor = db.rawQuery(query, args);
        } catch (Exception e) {
            this.sideListHelper.close();
            this.loadAppListTable();
            this.loadSideListTable();
            cursor = this.sideListHelper.getReadableDatabase().rawQuery(query, args);
        }

        if (cursor.getCount() > 0) {
            Toast.makeText(this, this.getString(R.string.message1), Toast.LENGTH_SHORT).show();
            cursor.close();
            this.sideListHelper.close();
            return false;
        } else {
            cursor.close();
            this.sideListHelper.close();
            return true;
        }
    }

    /**
     * Adds the shortcut both to items, after the grid sync, and as a new side_list row. Both get
     * kind 2 and the current shortcutId. Since the row is written here, the shortcut is stored
     * even when dirty is not used later.
     */
    private boolean insertShortcutEntry(AppEntry entry) {
        Drawable icon = entry.icon;
        this.syncItemsFromGrid(this.groups);
        AppEntry newEntry = new AppEntry(icon, entry.label, entry.packageName, entry.activityName, "0", "0", this.shortcutId, 2);
        this.items.add(newEntry);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.sideListHelper.getWritableDatabase();
        values.put("rappname", entry.label);
        values.put("rapp_pkg", entry.packageName);
        values.put("rapp_act", entry.activityName);
        values.put("rpos_x", 0);
        values.put("rpos_y", 0);
        values.put("rpid", this.shortcutId);
        values.put("rkind", 2);
        db.insert("side_list", null, values);
        this.sideListHelper.close();
        return true;
    }

    /**
     * PNG is lossless, so the quality argument of 100 does not change the output. Returns the id
     * of the new shortcut record.
     */
    private long saveIconToStore(Bitmap bitmap, String intentUri) {
        ShortcutDao shortcutDao = new ShortcutDao(this);
        shortcutDao.open();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        long id = shortcutDao.insertShortcut(stream.toByteArray(), intentUri).getId();
        shortcutDao.close();
        return id;
    }

    /**
     * Offers every activity that handles ACTION_CREATE_SHORTCUT, sorted by label. In each AppData,
     * the package-name field holds the display label and the label field holds the package name.
     * The click handler reads getLabel back as the package, which matches that layout.
     */
    private void showShortcutPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayList<AppData> shortcutApps = new ArrayList<>();
        PackageManager pm = this.getPackageManager();
        List<ResolveInfo> shortcutActivities = pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
        Collections.sort(shortcutActivities, new ResolveInfo.DisplayNameComparator(pm));

        for (ResolveInfo info : shortcutActivities) {
            AppData appData = new AppData();
            appData.setPackageName(info.loadLabel(pm).toString());
            appData.setLabel(info.activityInfo.packageName);
            appData.setIcon(info.loadIcon(pm));
            appData.setClassName(info.activityInfo.name);
            shortcutApps.add(appData);
        }

        ShortcutAdapter adapter = new ShortcutAdapter(this, shortcutApps);
        builder.setTitle(R.string.menu_insert_shortcut_label);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                side_config.dirty = true;
                AppData selected = shortcutApps.get(which);
                side_config.this.shortcutPackage = selected.getLabel();
                side_config.this.shortcutClass = selected.getClassName();
                side_config.this.posX = "0";
                side_config.this.posY = "0";
                side_config.this.shortcutId = 0L;
                side_config.this.shortcutKind = 2;
                Intent createIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                createIntent.setClassName(side_config.this.shortcutPackage, side_config.this.shortcutClass);
                // The chosen activity's result comes back to onActivityResult with this request
                // code and is then added by addShortcutFromIntent.
                side_config.this.startActivityForResult(createIntent, R.id.REQUEST_CREATE_SHORTCUT);
            }
        });
        builder.create().show();
    }

    /**
     * Starts the given create-shortcut intent. onActivityResult calls this when a picker returns
     * with REQUEST_PICK_SHORTCUT.
     */
    void launchCreateShortcut(Intent intent) {
        this.startActivityForResult(intent, R.id.REQUEST_CREATE_SHORTCUT);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // volume keys open the options menu
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Returning true consumes the key-down, so the volume does not change. Key-up events
            // and all other keys go to the default handling.
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                this.openOptionsMenu();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Only the pick and create request codes are
        // acted on.
        if (resultCode == RESULT_OK) {
            if (requestCode != R.id.REQUEST_CREATE_SHORTCUT) {
                if (requestCode == R.id.REQUEST_PICK_SHORTCUT) {
                    this.launchCreateShortcut(data);
                }
            } else {
                this.addShortcutFromIntent(data);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Both the full-list view and the title view open the options menu.
        int id = view.getId();
        if (id == R.id.full_list || id == R.id.fix_icon_title) {
            this.openOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.slide_config);
        this.findViewById(R.id.full_list).setOnClickListener(this);
        this.findViewById(R.id.fix_icon_title).setOnClickListener(this);
        this.titleView = (TextView) this.findViewById(R.id.fix_icon_title);
        this.titleView.addOnLayoutChangeListener(this.layoutChangeListener);
        // packageManager must be set before setupSeekBars and the list loaders, and sideListHelper
        // before loadSideList. Changing this order would leave them with a null field.
        this.packageManager = this.getPackageManager();
        this.setupSeekBars();
        this.sideListHelper = new SideListDbHelper(this);
        final Handler handler = new Handler();
        // Posted with no delay, so the launcher list is filled on the main thread after onCreate
        // returns. Any exception from it is swallowed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    side_config.this.populateAppList();
                    handler.removeMessages(0);
                } catch (Exception e) {
                }

            }
        }, 0L);
        this.setupDrawer();
        // The grid must be found before refreshGrid, which sets its adapter.
        this.grid = (PagedDragDropGrid) this.findViewById(R.id.gridview4);
        this.grid.setClickable(true);
        this.grid.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a grid item removes that item, so every tap marks the list as changed,
                // including taps that fall in the 400 ms window.
                side_config.dirty = true;
                // ignore taps that follow within 400 ms
                if (SystemClock.elapsedRealtime() - side_config.this.lastTapTime < 400L) {
                    return;
                }
                side_config.this.lastTapTime = SystemClock.elapsedRealtime();
                AppItem item = (AppItem) view.getTag();
                String message = item.getName() + side_config.this.getString(R.string.message5);
                Toast.makeText(side_config.this, message, Toast.LENGTH_SHORT).show();
                // The item's id is its index in items, as set by refreshGrid.
                side_config.this.removeItemAt((int) item.getId());
            }
        });
        // The entries are loaded first and then shown. When rows were dropped for uninstalled
        // packages, the table is rewritten without them.
        this.loadSideList();
        this.refreshGrid();
        if (this.needsSave) {
            this.saveSideList(this.items);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.select_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The save is posted, so it runs on the main looper after onDestroy returns. It still
        // syncs the grid order before writing the table. dirty is cleared at once, without waiting
        // for the posted task.
        if (dirty) {
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    side_config.this.syncItemsFromGrid(side_config.this.groups);
                    side_config.this.saveSideList(side_config.this.items);
                }
            });
            dirty = false;
        }

        if (this.marginsChanged) {
            this.saveMargins();
        }

        // If the application object reports a change, the service is started and the flag is
        // cleared.
        startprogram application = (startprogram) this.getApplicationContext();
        if (application.isDirty()) {
            this.startService(new Intent(this, ObtaDorService.class));
            application.setDirty(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The settings screen is started from a new background thread.
            case R.id.select_Setting:
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(side_config.this.getApplicationContext(), Order_config.class);
                        side_config.this.startActivity(intent);
                    }
                })).start();
                handled = true;
                break;
            case R.id.select_Shortcut:
                // The shortcut and widget actions set dirty before they run, so onDestroy writes
                // the grid back even when no entry ends up being added.
                dirty = true;
                this.showShortcutPicker();
                handled = true;
                break;
            case R.id.select_Widget:
                dirty = true;
                // addWidgetEntry changes only items. refreshGrid makes the new widget visible, and
                // onDestroy saves it because of dirty.
                if (this.addWidgetEntry()) {
                    String message = this.getResources().getString(R.string.widget_name) + this.getString(R.string.message4);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    this.refreshGrid();
                }

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
