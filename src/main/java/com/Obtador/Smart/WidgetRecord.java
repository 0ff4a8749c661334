/*
 * Plain holder for one widgets table row as filled by WidgetDao.cursorToWidget: row id, widget id,
 * name, package name, x and y positions, and kind.
 */
package com.Obtador.Smart;

public class WidgetRecord {

    private long id;
    /**
     * Held as int, matching the getInt read in cursorToWidget.
     */
    private int wid;
    private String name;
    private String pkgName;
    private int x;
    private int y;
    private int kind;

    public long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public int getWid() {
        return wid;
    }

    /**
     * x and y are stored as int but returned widened to long, while their setters take int.
     */
    public long getX() {
        return x;
    }

    public long getY() {
        return y;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWid(int wid) {
        this.wid = wid;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
