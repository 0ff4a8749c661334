/*
 * Stand-in for the adapter interface of the paged drag-and-drop grid library, which no registry
 * here serves. Written from GridAdapter, its one implementation, with the names it uses.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.view.View;

/**
 * Gives the grid its pages of item views and carries out its moves. In this stub the grid only
 * calls pageCount, itemCountInPage, view, getItemAt and swapItems.
 */
public interface PagedDragDropGridAdapter {
    /** Moves an item to the end of the previous page. */
    void moveItemToPreviousPage(int pageNumber, int itemNumber);

    boolean showRemoveDropZone();

    boolean disableZoomAnimationsOnChangePage();

    /** Swaps two items of one page. */
    void swapItems(int pageNumber, int fromPosition, int toPosition);

    /** The item shown at this place; the grid tags its view with it. */
    Object getItemAt(int pageNumber, int itemNumber);

    void printLayout();

    void configure(int iconSize, int width, int height, int maxIconCount);

    int gridSize();

    /** Moves an item to the end of the next page. */
    void moveItemToNextPage(int pageNumber, int itemNumber);

    /** The number of pages. */
    int pageCount();

    int deleteDropZoneLocation();

    int pageWidth();

    int rowCount();

    int getPageWidth(int pageNumber);

    /** The number of items on a page. */
    int itemCountInPage(int pageNumber);

    /** Removes an item. */
    void deleteItem(int pageNumber, int itemNumber);

    int columnCount();

    /** The view of one item. */
    View view(int pageNumber, int itemNumber);
}
