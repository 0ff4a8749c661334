/*
 * Reads and writes rows of the Shortcuts table, each an icon blob plus a bundle string, and turns
 * rows into ShortcutRecord objects. open() must be called before any insert, query or delete,
 * since database is null until then; close() closes the helper. Rows are read by position through
 * cursorToShortcut.
 */
package com.Obtador.Smart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ShortcutDao {

    private ShortcutDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * The order matters: cursorToShortcut reads id, icon and bundle at indexes 0, 1 and 2.
     */
    private String[] columns = {
            ShortcutDbHelper.COLUMN_ID, ShortcutDbHelper.COLUMN_ICON, ShortcutDbHelper.COLUMN_BUNDLE
    };

    public ShortcutDao(Context context) {
        dbHelper = new ShortcutDbHelper(context);
    }

    /**
     * Inserts the row and reads it back by its new id. When insert fails it returns -1, no row
     * matches, and reading the empty cursor throws.
     */
    public ShortcutRecord insertShortcut(byte[] icon, String bundle) {
        ContentValues values = new ContentValues();
        values.put(ShortcutDbHelper.COLUMN_ICON, icon);
        values.put(ShortcutDbHelper.COLUMN_BUNDLE, bundle);

        long insertId = database.insert(ShortcutDbHelper.TABLE_NAME, null,
                values);

        Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME,
                columns, ShortcutDbHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();

        ShortcutRecord shortcut = cursorToShortcut(cursor);
        cursor.close();

        return shortcut;
    }

    public void close() {
        dbHelper.close();
    }

    public ShortcutRecord cursorToShortcut(Cursor cursor) {
        ShortcutRecord shortcut = new ShortcutRecord();
        shortcut.setId(cursor.getLong(0));
        shortcut.setIcon(cursor.getBlob(1));
        shortcut.setBundle(cursor.getString(2));

        return shortcut;
    }

    /**
     * Returns an open cursor already moved to the first row, and the caller must close it; with no
     * rows moveToFirst returns false and the cursor is empty.
     */
    public Cursor queryAll() {
        Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME,
                columns, null, null, null, null, null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * An id with no row leaves the cursor empty, so cursorToShortcut throws.
     */
    public ShortcutRecord queryById(long id) {
        Cursor cursor = database.query(ShortcutDbHelper.TABLE_NAME,
                columns, ShortcutDbHelper.COLUMN_ID + " = " + id, null, null, null, null);
        cursor.moveToFirst();

        ShortcutRecord record = cursorToShortcut(cursor);
        cursor.close();

        return record;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }


    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    public void deleteShortcut(int id) {
        database.delete(ShortcutDbHelper.TABLE_NAME, ShortcutDbHelper.COLUMN_ID+"="+id, null);
    }
}
