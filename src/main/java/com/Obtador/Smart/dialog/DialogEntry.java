/*
 * Gathers one dialog_list row in memory: nine text settings, then the view time as text, a
 * visibility flag and the display count as an int, although the table keeps that count as text.
 */
package com.Obtador.Smart.dialog;

/**
 * One promo entry: the nine values the server sends, then the local view time, visibility and
 * display count.
 */
class DialogEntry {
    String key;
    String viewKind;
    String viewDay;
    String viewCount;
    String viewDelay;
    String notApp;
    String okText;
    String cancelText;
    String siteName;
    String viewAt;
    /**
     * visible has no column in dialog_list; it exists only on this object.
     */
    boolean visible;
    int displayCount;

    DialogEntry(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
                String notApp, String okText, String cancelText, String siteName, String viewAt,
                boolean visible, int displayCount) {
        this.key = key;
        this.viewKind = viewKind;
        this.viewDay = viewDay;
        this.viewCount = viewCount;
        this.viewDelay = viewDelay;
        this.notApp = notApp;
        this.okText = okText;
        this.cancelText = cancelText;
        this.siteName = siteName;
        this.viewAt = viewAt;
        this.visible = visible;
        this.displayCount = displayCount;
    }
}
