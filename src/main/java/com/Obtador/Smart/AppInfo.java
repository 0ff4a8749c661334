/*
 * Package-visible record of an app entry; title, subtitle and uri start as empty strings, and
 * every other field starts null or 0.
 */
package com.Obtador.Smart;

import android.graphics.drawable.Drawable;

class AppInfo {
    long id;
    String title = "";
    String subtitle = "";
    Drawable icon;
    String label;
    String uri = "";
    int kind;
    String packageName;
    String activityName;

}
