/*
 * Stand-in for the paged drag-and-drop grid view of a library that no registry here serves.
 * Written from its callers: it shows the current page's item views in rows, hands each tap on an
 * item to the click listener, and swaps two items when one is dragged onto the other.
 */
package ca.laplanete.mobile.pageddragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows only the current page's item views, built fresh from the adapter on each page change, and
 * lays them out in rows by their own measured sizes. In this stub the adapter's rowCount,
 * columnCount, page widths, drop zone and zoom settings are never read. A long click followed by a
 * release over another item of the same page only swaps the two items, and clearPage ignores any
 * page but the current one.
 */
public class PagedDragDropGrid extends ViewGroup {
    private PagedDragDropGridAdapter adapter;
    private OnClickListener clickListener;
    private int currentPage;
    private View dragged;

    public PagedDragDropGrid(Context context) {
        super(context);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagedDragDropGridAdapter adapter) {
        this.adapter = adapter;
        showPage();
    }

    public void setClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /** The current page. */
    public int currentPage() {
        return currentPage;
    }

    /** Turns to a page. */
    public void scrollToPage(int page) {
        currentPage = page;
        showPage();
    }

    /** Drops the views shown for a page, before the adapter's pages change. */
    public void clearPage(int page) {
        if (page == currentPage) {
            removeAllViews();
        }
    }

    /** Starts dragging an item view; the touch that follows drops it. */
    public boolean onLongClick(View view) {
        dragged = view;
        return true;
    }

    private void showPage() {
        removeAllViews();
        if (adapter == null || currentPage >= adapter.pageCount()) {
            return;
        }
        for (int item = 0; item < adapter.itemCountInPage(currentPage); item++) {
            View view = adapter.view(currentPage, item);
            view.setTag(adapter.getItemAt(currentPage, item));
            view.setOnClickListener(clickListener);
            addView(view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            int from = indexOfChild(dragged);
            int to = childAt(event.getX(), event.getY());
            dragged = null;
            if (from >= 0 && to >= 0 && to != from) {
                adapter.swapItems(currentPage, from, to);
            }
            showPage();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragged = null;
        }
        return true;
    }

    private int childAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Lays the items out left to right, starting a new row where one is full. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (x > 0 && x + width > r - l) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
        }
    }
}
