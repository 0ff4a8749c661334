/*
 * Wraps one page's mutable list of AppItem entries in display order. getItems returns the live
 * list and setItems adopts the caller's list, so both sides share later edits. Positions out of
 * range throw from the list operations.
 */
package com.Obtador.Smart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridPage {
    private List<AppItem> items = new ArrayList<>();

    public void addItem(AppItem item) {
        items.add(item);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public List<AppItem> getItems() {
        return items;
    }

    public AppItem takeItem(int position) {
        AppItem itemToReturn = items.get(position);
        items.remove(position);

        return itemToReturn;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    public void swapItems(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
    }
}
