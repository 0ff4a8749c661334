/*
 * Carries one sticker row between the database and the views: its icon, label, package and
 * activity names, its stored position kept as text, and the row's id and kind.
 */
package com.Obtador.Smart;

import android.graphics.drawable.Drawable;

/**
 * Plain field holder for one app_list or side_list entry, in the order of the table's columns.
 */
class AppEntry {
    Drawable icon;
    String label;
    String packageName;
    String activityName;
    String posX;
    String posY;
    long id;
    int kind;

    AppEntry(Drawable icon, String label, String packageName, String activityName,
             String posX, String posY, long id, int kind) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
        this.posX = posX;
        this.posY = posY;
        this.id = id;
        this.kind = kind;
    }
}
