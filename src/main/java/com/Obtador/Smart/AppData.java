/*
 * Mutable holder pairing an app component's package and class name with a display label and an
 * icon drawable. Each field is set and read on its own through plain getters and setters, with no
 * checks and no defaults beyond null.
 */
package com.Obtador.Smart;

import android.graphics.drawable.Drawable;

public class AppData {
    private String packageName;
    private String className;
    private String label;
    private Drawable icon;

    public String getClassName() {
        return className;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
