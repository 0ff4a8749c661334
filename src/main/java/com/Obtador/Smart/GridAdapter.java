/*
 * Supplies a paged drag-and-drop grid with pages of AppItem entries, builds each cell view, and
 * applies the grid's swap, move and delete callbacks to the shared pages list. The list handed to
 * the constructor is kept by reference, so callers holding it see every change. configure() must
 * run before page capacity means anything: gridSize starts at 0, so addItemToPage and reloadPages
 * treat every page as full until then. Methods that rebuild pages call gridView.clearPage first,
 * and reloadPages ends by setting this adapter on the grid again.
 */
package com.Obtador.Smart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridAdapter implements PagedDragDropGridAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, and from then on both share
     * one object.
     */
    List<GridPage> pages = new ArrayList<>();
    Context context;
    PagedDragDropGrid gridView;
    /**
     * Written only by configure(); gridSize() squared is the page capacity checked in
     * addItemToPage and reloadPages, for example 4 gives 16.
     */
    private int gridSize, pageWidth, pageHeight;
    /**
     * Icon size in density-independent units; view() multiplies it by screen density for both icon
     * and cell pixels, and configure() overwrites the constructor's value.
     */
    private int iconSize;
    /**
     * Never assigned in this class, so it stays 0 unless a caller sets it; view() applies it to
     * every label.
     */
    public int textColor;

    public GridAdapter(Context context, PagedDragDropGrid gridView, List<GridPage> pages, int iconSize) {
        this.context = context;
        this.gridView = gridView;
        this.pages = pages;
        this.iconSize = iconSize;
    }

    /**
     * Assigned only in reloadPages when addRecentItem is true, so it is null before the first such
     * call.
     */
    PackageManager packageManager;

    private void styleLayout(LinearLayout layout) {
    }

    @NonNull
    private Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Reads through getPageItems, so a page past the end gives an empty list and get() then throws
     * IndexOutOfBoundsException.
     */
    private AppItem getItem(int pageNumber, int itemNumber) {
        List<AppItem> items = getPageItems(pageNumber);
        return items.get(itemNumber);
    }

    /**
     * No bounds check here, unlike getPageItems; a page number out of range throws.
     */
    private GridPage getPage(int pageNumber) {

        return pages.get(pageNumber);
    }

    /**
     * Page numbers past the end give an empty list, so itemCountInPage() reports 0 items for them.
     * A negative number still reaches pages.get and throws.
     */
    private List<AppItem> getPageItems(int pageNumber) {
        if (pages.size() > pageNumber) {
            return pages.get(pageNumber).getItems();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The list always keeps at least one page: with a single page only the grid's clearPage runs.
     * For example, removing page 2 of 3 while page 2 is shown leaves 2 pages, so the grid scrolls
     * to page 1.
     */
    public void removePage(int pageNum) {
        gridView.clearPage(pageNum);
        if (pageCount() > 1) {
            this.pages.remove(pageNum);
        }

        // If current page is higher then page count then set current page to last one
        if (gridView.currentPage() > pageCount() - 1) {
            gridView.scrollToPage(pageCount() - 1);
        }
    }

    @Override
    public boolean showRemoveDropZone() {
        return true;
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    @Override
    public void moveItemToPreviousPage(int pageNumber, int itemNumber) {
        if (pageNumber - 1 < 0) {
            return;
        }
        GridPage sourcePage = getPage(pageNumber);
        GridPage destPage = getPage(pageNumber - 1);
        destPage.addItem(sourcePage.takeItem(itemNumber));
    }

    @Override
    public void swapItems(int pageNumber, int fromPosition, int toPosition) {
        GridPage page = getPage(pageNumber);
        page.swapItems(fromPosition, toPosition);
        // Only swaps within a page set these flags. Moves between pages in moveItemToPreviousPage()
        // and moveItemToNextPage() leave them untouched.
        side_config.dirty = true;
        ObtaDorService.needsRefresh = true;
    }

    @Override
    public Object getItemAt(int pageNumber, int itemNumber) {
        return getPage(pageNumber).getItems().get(itemNumber);
    }

    @Override
    public void printLayout() {
        // Logs each page index under the tag Page, followed by the id of each of its items under
        // the tag Item.
        int c = 0;
        for (GridPage page : this.pages) {
            Log.d("Page", Integer.toString(c));
            c++;
            for (AppItem item : page.getItems()) {
                Log.d("Item", Long.toString(item.getId()));
            }
        }
    }

    @Override
    public void configure(int iconSize, int width, int height, int maxIconCount) {
        this.iconSize = iconSize;
        this.pageWidth = width;
        this.pageHeight = height;
        this.gridSize = maxIconCount;
    }

    @Override
    public int gridSize() {
        return gridSize;
    }

    @Override
    public void moveItemToNextPage(int pageNumber, int itemNumber) {

        if (pageNumber + 1 < pageCount()) {
            GridPage sourcePage = getPage(pageNumber);
            getPage(pageNumber + 1).addItem(sourcePage.takeItem(itemNumber));
        }
    }

    @Override
    public int pageCount() {
        return pages.size();
    }

    @Override
    public int deleteDropZoneLocation() {
        // view() also uses this value as the divisor that picks which pages get long-click
        // handling.
        return 2;
    }

    @Override
    public int pageWidth() {
        return pageWidth;
    }

    @Override
    public int rowCount() {
        return -1;
    }

    @Override
    public int getPageWidth(int pageNumber) {
        return 0;
    }

    @Override
    public int itemCountInPage(int pageNumber) {
        List<AppItem> items = getPageItems(pageNumber);
        return items.size();
    }

    @Override
    public void deleteItem(int pageNumber, int itemNumber) {
        getPage(pageNumber).removeItem(itemNumber);
    }

    @Override
    public int columnCount() {
        return -1;
    }

    @Override
    public View view(int pageNumber, int itemNumber) {
        LinearLayout convertView = new LinearLayout(context);
        convertView.setOrientation(LinearLayout.VERTICAL);
        // Density comes from the default display's metrics and converts dp sizes to pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        float density = metrics.density;

        ImageView iconView = new ImageView(convertView.getContext());
        AppItem item = getItem(pageNumber, itemNumber);

        // Every icon is redrawn into a bitmap, so item.getIcon() must be non-null and have a
        // positive intrinsic size.
        Bitmap bitmap = drawableToBitmap(item.getIcon());

        iconView.setImageBitmap(bitmap);
        iconView.setPadding(3, 3, 3, 3);

        iconView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        convertView.addView(iconView);
        // The cast holds because addView replaced the plain ViewGroup params with LinearLayout
        // params; reading them before addView would give the plain type and throw
        // ClassCastException.
        LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        iconParams.gravity = Gravity.CENTER;
        iconParams.width = (int) (iconSize * density);
        iconParams.height = (int) (iconSize * density);
        iconParams.bottomMargin = (int) (7 * density);
        iconView.setLayoutParams(iconParams);

        TextView textView = new TextView(convertView.getContext());
        textView.setTag("text");
        textView.setText(item.getName());

        textView.setTextColor(textColor);

        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setSingleLine(true);

        // MARQUEE scrolls only while the view is selected; otherwise a long name is cut at the
        // cell width.
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        convertView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // deleteDropZoneLocation() is 2, so pages 0, 2, 4 and so on get the long-click listener and
        // odd pages do not.
        if (pageNumber % deleteDropZoneLocation() == 0) {
            styleLayout(convertView);
            convertView.setClickable(true);
            // on long click listener
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return gridView.onLongClick(v);
                }
            });
        }
        // The label is added after the listener setup but still sits below the icon, since a
        // vertical LinearLayout stacks children in insertion order.
        convertView.addView(textView);

        // The cast holds because the cell got LinearLayout.LayoutParams above; its WRAP_CONTENT
        // size is then replaced by a square of iconSize times density pixels.
        LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) convertView
                .getLayoutParams();
        cellParams.width = (int) (iconSize * density);
        cellParams.height = (int) (iconSize * density);
        convertView.setLayoutParams(cellParams);
        return convertView;
    }

    /**
     * Appends the item only when the page holds fewer than gridSize() squared items; otherwise the
     * item is dropped and the caller gets no signal. With gridSize() above 0, a page number past
     * the end passes the count check with 0 items and then throws from tempPages.get.
     */
    public void addItemToPage(int intoPageNumber, AppItem item) {
        // A page holds gridSize() * gridSize() items; with gridSize 4 that is 16.
        if (itemCountInPage(intoPageNumber) >= gridSize() * gridSize()) {
            // Page is full
        } else {
            List<GridPage> tempPages = new ArrayList<>();
            tempPages.addAll(pages);

            GridPage targetPage = tempPages.get(intoPageNumber);
            List<AppItem> targetItems = targetPage.getItems();
            gridView.clearPage(intoPageNumber);
            // targetItems is the page's own list, so the item lands directly in the GridPage held by
            // pages.
            targetItems.add(item);

            pages.clear();
            pages.addAll(tempPages);
        }
    }

    /**
     * Appends an empty page, then, if asked, shifts every page from insertAtPageNum onward one
     * place later, leaving page insertAtPageNum empty. For example, with pages A, B, C and
     * insertAtPageNum 1, C's items move to page 3, then B's to page 2. Without shifting, the new
     * page stays last whatever insertAtPageNum is.
     */
    public void addPage(int insertAtPageNum, boolean needsShiftOfItems) {
        GridPage newPage = new GridPage();
        pages.add(newPage);

        // Index of the last page before the append; it is -1 when the list started empty, and then
        // the loop does not run.
        int lastPage = pageCount() - 2;

        if (needsShiftOfItems) {
            for (int c = lastPage; c >= insertAtPageNum; c--) {
                // The count is taken before moving, because itemCountInPage(c) shrinks as items
                // leave. Always taking index 0 keeps the moved items in order. Going from the last
                // page down means each target page was emptied first.
                int countPageItems = itemCountInPage(c);
                for (int d = 0; d < countPageItems; d++) {
                    moveItemToNextPage(c, 0);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach the adapter directly.
     */
    public List<GridPage> getPages() {
        return this.pages;
    }

    /**
     * Rebuilds every page from copied item lists. It may append an item built from
     * appList.get(intoPageNumber) to page gridView.currentPage(), then re-sets the adapter. Here
     * intoPageNumber indexes appList.
     */
    public void reloadPages(List<GridPage> newPages, ArrayList<AppEntry> appList, int intoPageNumber, boolean addRecentItem) {
        List<GridPage> tempOldPages =  new ArrayList<>();
        List<GridPage> tempNewPages =  new ArrayList<>();

        Intent intent = new Intent();
        if (addRecentItem) {
            packageManager = context.getPackageManager();

            Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(launcherIntent, 0);
            Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(packageManager));

            ApplicationInfo appInfo = null;
            // If the package is not installed, appInfo stays null and intent keeps no action or
            // component, yet the item is still added below.
            try {
                appInfo = packageManager.getApplicationInfo(appList.get(intoPageNumber).packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            if (appInfo != null) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // FLAG_ACTIVITY_NEW_TASK lets the intent start an activity from a non-activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(new ComponentName(appList.get(intoPageNumber).packageName, appList.get(intoPageNumber).activityName));
            }
        }

        tempOldPages.addAll(getPages());
        // Each page gets a new GridPage and a new list holding the same AppItem objects, so the
        // old pages' lists are left as they were.
        for (int c =0; c<tempOldPages.size(); c++) {
            GridPage tempPage = new GridPage();
            List<AppItem> items = new ArrayList<>();
            for (int d = 0; d < tempOldPages.get(c).getItems().size(); d++) {
                items.add(tempOldPages.get(c).getItems().get(d));
            }
            // The item goes only to page gridView.currentPage(), and only if that page has fewer
            // than gridSize() * gridSize() items. A full page silently leaves it out.
            if (c == gridView.currentPage() && addRecentItem && tempOldPages.get(c).getItems().size() < gridSize() * gridSize()) {
                AppItem item = new AppItem(0L, gridView.currentPage(),
                        appList.get(intoPageNumber).label, appList.get(intoPageNumber).packageName, appList.get(intoPageNumber).activityName, appList.get(intoPageNumber).icon, appList.get(intoPageNumber).id, appList.get(intoPageNumber).kind, intent);
                items.add(item);
            }
            tempPage.setItems(items);
            tempNewPages.add(tempPage);
        }

        // Clears one grid page per rebuilt page before the list contents are swapped.
        for (int e=0; e<tempNewPages.size(); e++) {
                gridView.clearPage(e);
        }

        pages.clear();
        pages.addAll(tempNewPages);

        // Called only after pages holds the rebuilt list, so the grid reads the new contents.
        gridView.setAdapter(this);
    }
}
