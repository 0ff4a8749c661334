/*
 * Plain holder for one Shortcuts table row: its row id, icon bytes and bundle text, as filled by
 * ShortcutDao.cursorToShortcut.
 */
package com.Obtador.Smart;

public class ShortcutRecord {

    private long id;
    private byte[] icon;
    private String bundle;

    public String getBundle() {
        return bundle;
    }

    public byte[] getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }
}
