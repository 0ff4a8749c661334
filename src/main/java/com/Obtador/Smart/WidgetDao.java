/*
 * Stores and reads widget rows (widget id, name, package, x and y position, kind) and turns rows
 * into WidgetRecord objects. open() must be called before any insert, query or delete, since
 * database is null until then; close() closes the helper. Rows are read by position through
 * cursorToWidget.
 */
package com.Obtador.Smart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class WidgetDao {

    private WidgetDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The order matters: cursorToWidget reads these seven columns at indexes 0 to 6.
     */
    private String[] columns = {
            WidgetDbHelper.COLUMN_ID, WidgetDbHelper.COLUMN_WID, WidgetDbHelper.COLUMN_NAME,
            WidgetDbHelper.COLUMN_PKG_NAME, WidgetDbHelper.COLUMN_X_POS, WidgetDbHelper.COLUMN_Y_POS,
            WidgetDbHelper.COLUMN_KIND
    };

    public WidgetDao(Context context) {
        dbHelper = new WidgetDbHelper(context);
    }

    /**
     * Inserts the row and reads it back by its new _id. When insert fails it returns -1, no row
     * matches, and reading the empty cursor throws.
     */
    public WidgetRecord insertWidget(long wid, String name, String pkgName, int x_pos, int y_pos, int kind) {
        ContentValues values = new ContentValues();
        values.put(WidgetDbHelper.COLUMN_WID, wid);
        values.put(WidgetDbHelper.COLUMN_NAME, name);
        values.put(WidgetDbHelper.COLUMN_PKG_NAME, pkgName);
        values.put(WidgetDbHelper.COLUMN_X_POS, x_pos);
        values.put(WidgetDbHelper.COLUMN_Y_POS, y_pos);
        values.put(WidgetDbHelper.COLUMN_KIND, kind);

        long insertId = database.insert(WidgetDbHelper.TABLE_NAME, null,
                values);

        Cursor cursor = database.query(WidgetDbHelper.TABLE_NAME,
                columns, WidgetDbHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();

        WidgetRecord widget = cursorToWidget(cursor);
        cursor.close();

        return widget;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * wid is written as a long but read back with getInt, so a value outside int range does not
     * come back unchanged.
     */
    public WidgetRecord cursorToWidget(Cursor cursor) {
        WidgetRecord widget = new WidgetRecord();
        widget.setId(cursor.getLong(0));
        widget.setWid(cursor.getInt(1));
        widget.setName(cursor.getString(2));
        widget.setPkgName(cursor.getString(3));
        widget.setX(cursor.getInt(4));
        widget.setY(cursor.getInt(5));
        widget.setKind(cursor.getInt(6));

        return widget;
    }

    /**
     * Returns an open cursor already on the first row for the caller to walk and close; with no
     * matching kind the cursor is empty.
     */
    public Cursor queryByKind(int kind) {
        Cursor cursor = database.query(WidgetDbHelper.TABLE_NAME,
                columns, WidgetDbHelper.COLUMN_KIND + " = " + kind, null, null, null, null);
        cursor.moveToFirst();

        return cursor;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Deletes by wid, not by the _id primary key, so every row with that wid is removed.
     */
    public void deleteWidget(int wid) {
        database.delete(WidgetDbHelper.TABLE_NAME, WidgetDbHelper.COLUMN_WID+"="+wid, null);

    }
}
