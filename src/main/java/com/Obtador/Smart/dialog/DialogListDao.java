/*
 * Opens the writable dialog database once on creation and keeps it for all calls; every write
 * names its row by d_mkey, and one shared builder fills the nine settings columns, so insert and
 * both updates stay in step. Call close when done, because the connection is never reopened.
 */
package com.Obtador.Smart.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes dialog_list rows, matched by d_mkey. create opens the table; close releases it.
 */
class DialogListDao {
    private final DialogListDbHelper dbHelper;
    private final SQLiteDatabase database;

    private DialogListDao(Context context) {
        dbHelper = new DialogListDbHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    static DialogListDao create(Context context) {
        return new DialogListDao(context);
    }

    private static ContentValues settings(String key, String viewKind, String viewDay, String viewCount,
                                          String viewDelay, String notApp, String okText,
                                          String cancelText, String siteName) {
        ContentValues values = new ContentValues();
        values.put("d_mkey", key);
        values.put("d_view_kind", viewKind);
        values.put("d_view_day", viewDay);
        values.put("d_view_count", viewCount);
        values.put("d_view_delay", viewDelay);
        values.put("d_not_app", notApp);
        values.put("d_ok_text", okText);
        values.put("d_cancel_text", cancelText);
        values.put("d_sitename", siteName);
        return values;
    }

    /**
     * Inserts even when the key is already present, so callers must choose between insert and
     * update; the view time and display count are stored as given.
     */
    void insert(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
                String notApp, String okText, String cancelText, String siteName, String viewAt,
                String displayCount) {
        ContentValues values = settings(key, viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName);
        values.put("d_view_at", viewAt);
        values.put("d_display_count", displayCount);
        database.insert("dialog_list", null, values);
    }

    void deleteByKey(String key) {
        // Removes every row carrying the key, not just the first.
        database.delete("dialog_list", "d_mkey = ?", new String[]{key});
    }

    void updateSettings(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
                        String notApp, String okText, String cancelText, String siteName) {
        // Only the nine settings change; d_view_at and d_display_count keep their stored values.
        database.update("dialog_list", settings(key, viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName),
                "d_mkey = ?", new String[]{key});
    }

    void updateRecord(String key, String viewKind, String viewDay, String viewCount, String viewDelay,
                      String notApp, String okText, String cancelText, String siteName, String viewAt,
                      String displayCount) {
        ContentValues values = settings(key, viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName);
        values.put("d_view_at", viewAt);
        values.put("d_display_count", displayCount);
        // Writes all eleven values, the key among them, to every row with that key.
        database.update("dialog_list", values, "d_mkey = ?", new String[]{key});
    }

    /**
     * A shown entry counts one more view; a day entry's -1 thereby starts afresh at 0.
     */
    void updateAndIncrementCount(String key, String viewKind, String viewDay, String viewCount,
                                 String viewDelay, String notApp, String okText, String cancelText,
                                 String siteName, String viewAt, String displayCount) {
        // The count arrives as text and is stored as text one higher, so "3" becomes "4"; text
        // that is not a whole number makes parseInt throw, and then nothing is written.
        updateRecord(key, viewKind, viewDay, viewCount, viewDelay, notApp, okText, cancelText, siteName,
                viewAt, String.valueOf(Integer.parseInt(displayCount) + 1));
    }

    void close() {
        // Closing the helper also closes the database held above, so no call may follow.
        dbHelper.close();
    }
}
