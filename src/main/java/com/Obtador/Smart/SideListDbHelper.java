package com.Obtador.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SideListDbHelper extends SQLiteOpenHelper {
    public SideListDbHelper(Context context) {
        // Version 1 is given inline; raising it drops side_list and all its rows through
        // onUpgrade.
        super(context, "sidelist.db", null, 1);
    }

    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id values from being reused after deletes. rpos_x and rpos_y are
        // TEXT, unlike the INTEGER positions in widgets.
        db.execSQL("CREATE TABLE side_list( _id INTEGER PRIMARY KEY AUTOINCREMENT,rappname TEXT, rapp_pkg TEXT, rapp_act TEXT, rpos_x TEXT, rpos_y TEXT, rpid INTEGER, rkind INTEGER);");

    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The simplest case is to drop the old table and create a new one.
        db.execSQL("DROP TABLE IF EXISTS side_list");
        // Create a new one.
        onCreate(db);
    }
}
