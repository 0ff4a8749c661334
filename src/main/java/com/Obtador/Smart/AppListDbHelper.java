/*
 * Creates and versions the SQLite file "applist.db" with a single table, app_list, holding one row
 * per app entry.
 */
package com.Obtador.Smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AppListDbHelper extends SQLiteOpenHelper {

    public AppListDbHelper(Context context) {

        super(context, "applist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Positions rpos_x and rpos_y are stored as TEXT, while rpid and rkind are INTEGER.
        db.execSQL("CREATE TABLE app_list( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "rappname TEXT, rapp_pkg TEXT, rapp_act TEXT, rpos_x TEXT, " +
                "rpos_y TEXT, rpid INTEGER, rkind INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and all its rows before recreating it.
        db.execSQL("DROP TABLE IF EXISTS app_list");
        onCreate(db);
    }
}
