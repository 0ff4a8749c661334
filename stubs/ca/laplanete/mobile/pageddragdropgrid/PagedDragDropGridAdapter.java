/*
 * Stand-in for the adapter interface of the paged drag-and-drop grid library, which no registry
 * here serves. Written from GridAdapter, its one implementation, with the names it uses.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {
    /** Moves an item to the end of the previous page. */
    void a(int pageNumber, int itemNumber);

    boolean b();

    boolean c();

    /** Swaps two items of one page. */
    void d(int pageNumber, int fromPosition, int toPosition);

    /** The item shown at this place; the grid tags its view with it. */
    Object e(int pageNumber, int itemNumber);

    void f();

    void configure(int iconSize, int width, int height, int maxIconCount);

    int h();

    /** Moves an item to the end of the next page. */
    void i(int pageNumber, int itemNumber);

    /** The number of pages. */
    int j();

    int k();

    int l();

    int m();

    int n(int pageNumber);

    /** The number of items on a page. */
    int o(int pageNumber);

    /** Removes an item. */
    void p(int pageNumber, int itemNumber);

    int q();

    /** The view of one item. */
    View r(int pageNumber, int itemNumber);
}
