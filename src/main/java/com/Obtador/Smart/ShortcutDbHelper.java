package com.Obtador.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShortcutDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ShortcutId.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and every stored shortcut.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "Shortcuts";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_BUNDLE = "bundle";

    public ShortcutDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by insert is the
        // value ShortcutDao queries by.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_ICON + " BLOB,"
                + COLUMN_BUNDLE + " TEXT);");
    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The simplest case is to drop the old table and create a new one.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Create a new one.
        onCreate(db);
    }
}
