/*
 * Exercises GridAdapter on a real PagedDragDropGrid: pages are built from one-letter item names,
 * and shown() renders every page's names with a bar after each page, so each test compares one
 * string after adding, removing, moving, swapping and deleting items and pages.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridAdapterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final PagedDragDropGrid grid = new PagedDragDropGrid(ctx);
    private final List<GridPage> pages = new ArrayList<>();
    /**
     * One 8 by 8 bitmap icon shared by all items.
     */
    private final BitmapDrawable icon = new BitmapDrawable(ctx.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    private AppItem item(String name) {
        return new AppItem(0L, 0, name, "com." + name, "com." + name + ".Main", icon, 0L, 0, null);
    }

    /** Pages of the given item names; two per row, so four items fill a page. */
    private GridAdapter adapter(String... pageNames) {
        for (String names : pageNames) {
            GridPage page = new GridPage();
            for (char name : names.toCharArray()) page.addItem(item(String.valueOf(name)));
            pages.add(page);
        }
        GridAdapter adapter = new GridAdapter(ctx, grid, pages, 45);
        adapter.configure(45, 45, 45, 2);
        grid.setAdapter(adapter);
        return adapter;
    }

    private String shown() {
        StringBuilder text = new StringBuilder();
        for (GridPage page : pages) {
            for (AppItem item : page.getItems()) text.append(item.getName());
            // One bar per page, so an empty page shows as two bars in a row: "ab||c|" is three
            // pages.
            text.append('|');
        }
        return text.toString();
    }

    @Test
    public void addPageShiftsItemsAndAddItemAppendsOnceUntilFull() {
        GridAdapter adapter = adapter("ab", "c");
        // Inserts an empty page at index 1 and pushes c to index 2.
        adapter.addPage(1, true);
        assertEquals("ab||c|", shown());
        adapter.addItemToPage(0, item("x"));
        assertEquals("abx||c|", shown());
        adapter.addItemToPage(0, item("y"));
        adapter.addItemToPage(0, item("z")); // the page is full
        // z was dropped, not carried over to the next page.
        assertEquals("abxy||c|", shown());
        adapter.addItemToPage(1, item("w")); // a free page, while the full one is shown
        assertEquals("abxy|w|c|", shown());
    }

    @Test
    public void removePageDropsTheGivenPageButNeverTheLast() {
        GridAdapter adapter = adapter("a", "b", "c");
        // Page 2 is in view when page 0 goes, so the current index drops to 1 and the same page
        // stays in view.
        grid.scrollToPage(2);
        adapter.removePage(0);
        assertEquals("b|c|", shown());
        assertEquals(1, grid.currentPage());
        adapter.removePage(1);
        // Removing page 1 leaves one page, and removing that last page is refused.
        adapter.removePage(0);
        assertEquals("b|", shown());
    }

    @Test
    public void reloadPagesAddsRecentItemWithLaunchIntent() {
        // Registers com.r.Main with the package manager before the reload.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.r", "com.r.Main"));
        GridAdapter adapter = adapter("a", "b");
        List<AppItem> oldItems = pages.get(0).getItems();
        ArrayList<AppEntry> apps = new ArrayList<>();
        apps.add(new AppEntry(icon, "r", "com.r", "com.r.Main", "0", "0", 7L, 0));
        adapter.reloadPages(null, apps, 0, true);
        assertEquals("ar|b|", shown());
        // The old item list still holds one item, so the reload gave page 0 a new list.
        assertEquals(1, oldItems.size());
        Intent intent = pages.get(0).getItems().get(1).getIntent();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(new ComponentName("com.r", "com.r.Main"), intent.getComponent());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void moveToPreviousAndNextPageSwapAndDelete() {
        // Both flags are static, so they are cleared first and the assert below sees only this
        // test's moves.
        side_config.dirty = ObtaDorService.needsRefresh = false;
        GridAdapter adapter = adapter("ab", "c");
        adapter.moveItemToPreviousPage(0, 0); // no previous page
        // c, the first item of page 1, moves to the end of page 0 and leaves page 1 empty.
        adapter.moveItemToPreviousPage(1, 0);
        assertEquals("abc||", shown());
        // a moves from page 0 into the empty page 1.
        adapter.moveItemToNextPage(0, 0);
        adapter.moveItemToNextPage(1, 0); // no next page
        assertEquals("bc|a|", shown());
        // Swapping positions 0 and 1 on page 0 turns bc into cb.
        adapter.swapItems(0, 0, 1);
        assertEquals("cb|a|", shown());
        assertTrue(side_config.dirty && ObtaDorService.needsRefresh);
        adapter.deleteItem(0, 1);
        assertEquals("c|a|", shown());
    }
}
