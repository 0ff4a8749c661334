package com.Obtador.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WidgetDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "widgetId.db";
    /**
     * Raising this version runs onUpgrade, which drops the table and loses every stored widget
     * row.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "widgets";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_WID = "wid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PKG_NAME = "pkg_name";
    public static final String COLUMN_X_POS = "x_pos";
    public static final String COLUMN_Y_POS = "y_pos";
    public static final String COLUMN_KIND = "kind";

    public WidgetDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id INTEGER PRIMARY KEY aliases the SQLite rowid, so the id returned by insert is the
        // value WidgetDao queries by. wid is a separate column with no unique constraint.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_WID + " INTEGER,"
                + COLUMN_NAME + " TEXT," + COLUMN_PKG_NAME + " TEXT," + COLUMN_X_POS + " INTEGER,"
                + COLUMN_Y_POS + " INTEGER," + COLUMN_KIND + " INTEGER);");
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
