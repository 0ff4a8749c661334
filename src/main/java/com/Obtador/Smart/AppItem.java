/*
 * Mutable holder for one launchable app entry: ids, display name and icon, package and activity
 * names, a kind code, a creation time and an Intent. The constructor sets every field and each
 * setter replaces one field. Nothing is checked or copied, so the getters return the same Intent
 * and Drawable objects that were stored.
 */
package com.Obtador.Smart;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class AppItem {
    private long id;
    private int pid;
    private Intent intent;
    private String name;
    private Drawable icon;
    private String packageName;
    private String activityName;
    private int kind;
    private long createdTime;

    /**
     * Argument order differs from field order: icon follows activityName, and kind follows
     * createdTime. Because name, packageName and activityName are all Strings, swapping them at a
     * call site still compiles, so callers must match positions exactly.
     */
    public AppItem(long id, int pid, String name, String packageName,
            String activityName, Drawable icon, long createdTime, int kind,
            Intent intent) {
        super();
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
        this.icon = icon;
        this.createdTime = createdTime;
        this.kind = kind;
        this.intent = intent;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getId() {
        return this.id;
    }

    /**
     * Returns the stored Intent object itself, so a change the caller makes to it also shows in
     * this item.
     */
    public Intent getIntent() {
        return this.intent;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
