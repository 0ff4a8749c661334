/*
 * Feeds a list of AppData to a list view, one platform icon-and-text row per entry, reusing the
 * rows it is handed back.
 */
package com.Obtador.Smart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the shortcut picker: each app's icon and its getPackageName(), which holds the display
 * label.
 */
class ShortcutAdapter extends BaseAdapter {
    private final ArrayList<AppData> apps;
    private final LayoutInflater inflater;

    /**
     * The list is held, not copied, so changes to it show once the adapter is told of them.
     */
    ShortcutAdapter(Context context, ArrayList<AppData> apps) {
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppData getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list order does.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has the platform layout, so only its icon and text are reset
        // below.
        if (view == null) {
            view = inflater.inflate(android.R.layout.activity_list_item, parent, false);
        }
        ((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(apps.get(position).getIcon());
        ((TextView) view.findViewById(android.R.id.text1)).setText(apps.get(position).getPackageName());
        return view;
    }
}
