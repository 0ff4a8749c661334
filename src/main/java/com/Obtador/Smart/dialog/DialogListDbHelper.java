/*
 * Creates dialoglist.db with its one table on first use and rebuilds that table empty when the
 * version rises.
 */
package com.Obtador.Smart.dialog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the dialog_list table; every column is text, the display count included.
 */
class DialogListDbHelper extends SQLiteOpenHelper {

    DialogListDbHelper(Context context) {
        // Raising this version number runs onUpgrade below.
        super(context, "dialoglist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, while d_mkey has no unique constraint, so several rows can share a
        // key.
        db.execSQL("CREATE TABLE dialog_list( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "d_mkey TEXT, d_view_kind TEXT, d_view_day TEXT, d_view_count TEXT, d_view_delay TEXT, " +
                "d_not_app TEXT, d_ok_text TEXT, d_cancel_text TEXT, d_sitename TEXT, d_view_at TEXT, " +
                "d_display_count TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with all its rows; nothing is carried over.
        db.execSQL("DROP TABLE IF EXISTS dialog_list");
        onCreate(db);
    }
}
