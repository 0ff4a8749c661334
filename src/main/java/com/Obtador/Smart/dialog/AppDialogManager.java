/*
 * Shows a sequence of promotional web dialogs for an app. It fetches their settings from a server,
 * but skips the request when the last one was under 30 minutes ago, and keeps the settings in a
 * local SQLite table. The constructor either starts an AsyncTask request or reads the local table
 * directly; a server response is parsed into serverList, merged into the table, then reloaded into
 * dialogList. checkInstalledApps marks each entry visible or hidden, and showNextDialog shows the
 * first visible one. The next-button and back-key listeners continue the chain from the shared
 * currentIndex, stamping each shown entry's view time and persisting it through DialogListDao.
 */
package com.Obtador.Smart.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AppDialogManager {
    /**
     * Position of the next entry to consider; after a dialog is shown it points one past that
     * dialog's entry, which is why linkClickListener reads currentIndex - 1.
     */
    private int currentIndex = 0;

    private Context context;
    private String appCode;
    private Activity activity;

    private DialogListLoader listLoader;
    private String responseBody;
    private String requestUrl;
    private String nationCode;
    /**
     * Local rows as last read by loadLocalList; each entry's visible flag is set later by
     * checkInstalledApps and read by every show path.
     */
    private ArrayList<DialogEntry> dialogList;
    /**
     * Entries parsed from the latest server response, used only while syncing with the local
     * table.
     */
    private ArrayList<DialogEntry> serverList;
    public static boolean sLoaded = false;
    /**
     * The dialog on screen, if any; every show path replaces it and each listener dismisses it
     * before moving on.
     */
    private AdWebDialog currentDialog;

    public AppDialogManager(final Activity activity, Context context, String appCode) {
        this.context = context;
        this.appCode = appCode;
        this.activity = activity;

        // On a reload the dialogs can only appear later, from DialogListLoader.onPostExecute once
        // the request finishes; the else branch shows them at once from the stored table.
        if(shouldReload()) {
            this.nationCode = getLanguageCode();

            // An empty code, which getLocaleString returns when the locale can't be read, stops
            // everything: no request is made and no dialog is shown.
            if(nationCode.equals("")) {
                return;
            }

            requestDialogList();
        }
        else {
            // A database failure here shows nothing; the stored settings are not refreshed in this
            // branch.
            if (!loadLocalList()) {
                return;
            }
            // showNextDialog needs at least one entry because its do-while reads
            // dialogList.get(currentIndex) before testing the size.
            if(dialogList.size() > 0) {
                if(!checkInstalledApps()) {
                    return;
                }
                if(activity.isFinishing()) {
                    return;
                }
                showNextDialog();
            }
        }
    }

    /**
     * Opens the showing entry's siteName in a viewer activity; since currentIndex has already been
     * advanced past the shown entry, currentIndex - 1 is that entry.
     */
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed only when it is the last one (no entries left after it);
            // otherwise it stays up so the user can still continue through the next button.
            if((dialogList.size() <= currentIndex) && (currentDialog != null) && (currentDialog.isShowing())) {
                currentDialog.dismiss();
            }
            String url = dialogList.get(currentIndex - 1).siteName;
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // A failure to start the activity, for example when no app can handle the URL, is
            // swallowed and the dialog remains.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                return;
            }
        }
    };

    /**
     * Next-button handler: dismisses the current dialog and walks forward from currentIndex to the
     * next visible entry, skipping hidden ones; when none remain it does nothing more.
     */
    private View.OnClickListener nextDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if((currentDialog != null) && (currentDialog.isShowing())) {
                currentDialog.dismiss();
            }
            if(dialogList.size() > currentIndex) {
                String pageBaseUrl = serverUrl() + appCode + "/";
                // Same walk as showNextDialog: hidden entries only advance the index, and the loop
                // ends after the first dialog shown or at the end of the list.
                do {
                    if(dialogList.get(currentIndex).visible) {
                        if(activity.isFinishing()) {
                            return;
                        }
                        // View kind "0" builds the dialog with both a link button
                        // (linkClickListener plus cancelText) and a next button; any other kind
                        // gets only the next button with okText.
                        if (dialogList.get(currentIndex).viewKind.equals("0")) {
                            try {
                                currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), linkClickListener, nextDialogListener, dialogList.get(currentIndex).okText, dialogList.get(currentIndex).cancelText);
                                currentDialog.show();
                            } catch (Exception e) {
                                return;
                            }
                        } else {
                            try {
                                currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), nextDialogListener, dialogList.get(currentIndex).okText);
                                currentDialog.show();
                            } catch (Exception e) {
                                return;
                            }
                        }
                        // The view time is stamped before persisting so isDelayElapsed and
                        // isDayIntervalElapsed measure from this showing on later runs.
                        dialogList.get(currentIndex).viewAt = currentDateTime();
                        if(!updateEntryShown(dialogList.get(currentIndex))) {
                            return;
                        }
                        // Advancing only after a successful show and save keeps currentIndex - 1
                        // pointing at the dialog on screen.
                        ++currentIndex;
                        // Each new dialog needs the back-key listener attached again, because a
                        // fresh AdWebDialog is created for every entry.
                        currentDialog.setOnKeyListener(backKeyListener);
                        return;
                    } else {
                        ++currentIndex;
                    }
                } while(dialogList.size() > currentIndex);
                return;
            }
            else {
                return;
            }
        }
    };

    /**
     * Back-key handler that behaves like the next button: a back release moves to the next visible
     * dialog instead of just closing the chain.
     */
    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
            // Only the key release is handled, so one press advances by one dialog; the key-down
            // event falls through to the false branch.
            if ((i == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                if((currentDialog != null) && (currentDialog.isShowing())) {
                    currentDialog.dismiss();
                }
                if(dialogList.size() > currentIndex) {
                    String pageBaseUrl = serverUrl() + appCode + "/";
                    do {
                        if(dialogList.get(currentIndex).visible) {
                            // When the activity is finishing nothing is shown and currentIndex is
                            // left on this entry, but the event is still reported as handled.
                            if(activity.isFinishing()) {
                                ;
                            }
                            else {
                                if (dialogList.get(currentIndex).viewKind.equals("0")) {
                                    try {
                                        currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), linkClickListener, nextDialogListener, dialogList.get(currentIndex).okText, dialogList.get(currentIndex).cancelText);
                                        currentDialog.show();
                                    } catch (Exception e) {
                                        return true;
                                    }
                                } else {
                                    try {
                                        currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), nextDialogListener, dialogList.get(currentIndex).okText);
                                        currentDialog.show();
                                    } catch (Exception e) {
                                        return true;
                                    }
                                }
                                dialogList.get(currentIndex).viewAt = currentDateTime();
                                if (!updateEntryShown(dialogList.get(currentIndex))) {
                                    return true;
                                }
                                ++currentIndex;
                                currentDialog.setOnKeyListener(backKeyListener);
                            }
                            // Returning true consumes the back event whether or not a new dialog
                            // was shown.
                            return true;
                        } else {
                            ++currentIndex;
                        }
                    } while(dialogList.size() > currentIndex);
                }
                // Reached when no visible entry remains; the current dialog has already been
                // dismissed above.
                return true;
            }
            else {
                // Any other key, or the back key's press, is left to the dialog's default
                // handling.
                return false;
            }
        }
    };

    /**
     * The promo server's address, "server_url" in the dialog_server preferences; by default the
     * live service.
     */
    private String serverUrl() {
        return context.getSharedPreferences("dialog_server", Context.MODE_PRIVATE).getString("server_url", "https://dialogs.example/dialog3/");
    }

    /**
     * Uses the same pattern that isDelayElapsed and shouldReload parse, so a stored viewAt reads
     * back correctly.
     */
    private String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Returns the primary locale's language, except that any language containing "zh" is replaced
     * by the fuller locale string so Chinese variants can be told apart, e.g. "zh_TW" rather than
     * just "zh".
     */
    private String getLanguageCode() {
        String lan;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lan = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            lan = context.getResources().getConfiguration().locale.getLanguage();
        }
        // For non-Chinese locales only the bare language is sent, e.g. "ko" or "en".
        if(lan.contains("zh")) {
            return getLocaleString();
        }
        else {
            return lan;
        }
    }

    /**
     * Builds the nation code from Locale.toString, returning an empty string if the
     * configuration's locale can't be read.
     */
    private String getLocaleString() {
        String strLocale = "";
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } catch (Exception e) {
                return strLocale;
            }
        } else {
            try {
                locale = context.getResources().getConfiguration().locale;
            } catch (Exception e) {
                return strLocale;
            }
        }

        strLocale = locale.toString();
        // Cuts the string to language plus region; e.g. "zh_CN_#Hans" becomes "zh_CN", while
        // "zh_TW" (five characters) is kept as is.
        if (strLocale.length() > 5) {
            strLocale = strLocale.substring(0, 5);
        }

        return strLocale;
    }

    /**
     * Builds the list request and runs it off the main thread; the result is handled in
     * DialogListLoader.onPostExecute.
     */
    private void requestDialogList() {
        // With appCode "abc" and nation code "ko" the URL ends in
        // "get_app_dialog_list.php?app_code=abc&nation_code=ko&d_ok=1".
        requestUrl = serverUrl() + "get_app_dialog_list.php?app_code=";
        requestUrl += appCode + "&";
        requestUrl += "nation_code=" + nationCode + "&";
        requestUrl += "d_ok=" + "1";

        this.listLoader = new DialogListLoader();
        this.listLoader.execute(requestUrl);
    }

    /**
     * Replaces dialogList with every row of dialog_list, returning false if the helper or query
     * fails; all entries start visible until checkInstalledApps decides otherwise.
     */
    private boolean loadLocalList() {
        SQLiteOpenHelper helper;
        try {
            helper = new DialogListDbHelper(context);
        } catch (Exception e) {
            return false;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        try {
            // Column order here fixes the constructor arguments below; index 10 is the display
            // count, the only column converted to a number.
            cursor = db.rawQuery("SELECT d_mkey, d_view_kind, d_view_day, d_view_count, d_view_delay, d_not_app, d_ok_text, d_cancel_text, d_sitename, d_view_at, d_display_count FROM dialog_list ;", null);
        } catch (Exception e) {
            db.close();
            helper.close();
            return false;
        }

        DialogEntry entry;
        dialogList = new ArrayList<>();
        while(cursor.moveToNext()) {
            // Boolean.TRUE resets visibility on every load, so hidden flags from a previous check
            // never carry over.
            entry = new DialogEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), Boolean.TRUE, Integer.parseInt(cursor.getString(10)));
            dialogList.add(entry);
        }
        cursor.close();
        db.close();
        helper.close();
        return true;
    }

    /**
     * Writes one new row from an entry, the display count stored as text; any exception is
     * reported as false.
     */
    private boolean insertEntry(DialogEntry entry) {
        try {
            DialogListDao dao = DialogListDao.create(context);
            dao.insert(entry.key, entry.viewKind, entry.viewDay, entry.viewCount, entry.viewDelay, entry.notApp, entry.okText, entry.cancelText, entry.siteName, entry.viewAt, String.valueOf(entry.displayCount));
            dao.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes the row with the given key, reporting any exception as false.
     */
    private boolean deleteEntry(String key) {
        try {
            DialogListDao dao = DialogListDao.create(context);
            dao.deleteByKey(key);
            dao.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Performs a GET and returns the body as one string, or "-3" when the status isn't 200 or the
     * request throws.
     */
    private String httpGet(String httpURL) {
        StringBuilder response = new StringBuilder();
        HttpURLConnection conn = null;
        try{
            URL url = new URL(httpURL);
            conn = (HttpURLConnection) url.openConnection();
            if(conn != null) {
                // Only the connect phase has a 10-second limit; reading the body uses the
                // connection's default read timeout.
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                int responseCode = conn.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    // readLine strips line endings, so lines are joined with no separator; the
                    // whole body is treated as one pipe-separated record stream.
                    while(true) {
                        String line = br.readLine();
                        if(line == null) {
                            break;
                        }
                        if(line.equals("\n")) {
                            continue;
                        }
                        response.append(line);
                    }
                    br.close();
                    conn.disconnect();
                } else {
                    conn.disconnect();
                    return "-3";
                }
            }
        }
        catch (Exception e){
            Log.e("AppDialogManager", "Exception in processing response.", e);
            e.printStackTrace();
            if (conn != null) conn.disconnect();
            // "-3" is the only code produced here, for a failed request or a non-200 status.
            return "-3";
        }
        // A 200 response with an empty body yields the empty string, which then parses into zero
        // entries.
        return response.toString();
    }

    /**
     * Splits the body on "|" and reads each group of nine fields as one entry, with an empty
     * viewAt and a display count of 0.
     */
    private void parseServerResponse(String response) {
        DialogEntry entry;

        String strArr[] = response.split("\\|");
        // Integer division drops any trailing partial group: 20 fields give 2 entries and the last
        // 2 fields are ignored; "-2" gives 0 entries.
        int entryCount = strArr.length / 9;

        serverList = new ArrayList<>();

        int index = 0;
        try {
            for(int i = 0; i < entryCount; i++) {
                index = i * 9;
                // Field order per group: key, view kind, view day, view count, view delay, package
                // to check, ok text, cancel text, site URL.
                entry = new DialogEntry(strArr[index + 0], strArr[index + 1], strArr[index + 2], strArr[index + 3], strArr[index + 4], strArr[index + 5], strArr[index + 6], strArr[index + 7], strArr[index + 8], "", Boolean.TRUE, 0);
                serverList.add(entry);
            }
        } catch (Exception e) { }
    }

    // server: -2 -> 리스트 없음.(그냥 삭제한것임. 다이얼로그가 필요한게 아님.)
    private boolean syncWithServer(String response) {
        // Reloads the stored table first so the comparison below sees the current local rows; a
        // load failure stops the sync.
        if (!loadLocalList()) {
            return false;
        }

        // Each deletion result is ignored here, and false is returned so the caller shows nothing.
        if (response.equals("-2")) {
            for (int i = 0; i < dialogList.size(); ++i) {
                deleteEntry(dialogList.get(i).key);
            }
            return false;
        }

        // dialogList: 로컬, serverList: 서버
        int serverIndex;
        boolean exists;

        // First pass: every local key found on the server gets its settings refreshed, every key
        // missing from the server is deleted; the first failed write stops the sync partway.
        for(int i = 0; i < dialogList.size(); i++) {

            // local list 에 있는 값과 server list 의 값이 같은 것이 있는지 확인
            exists = false;
            serverIndex = 0;
            for(int j = 0; j < serverList.size(); j++) {
                if(dialogList.get(i).key.equals(serverList.get(j).key)) {
                    serverIndex = j;
                    exists = true;
                    break;
                }
            }

            // server list에 있으면 업데이트
            if(exists) {
                // updateEntryInfo passes only the nine server fields, not viewAt or displayCount,
                // so the local show history is not sent with the update.
                if (!updateEntryInfo(serverList.get(serverIndex))) {
                    return false;
                }

            }
            else { // server list에 없으면 삭제
                if (!deleteEntry(dialogList.get(i).key)) {
                    return false;
                }
            }
        }

        // sever list 에 있는 값과 local list 에 같은 것이 있는지 확인
        for(int i = 0; i < serverList.size(); i++) {
            exists = false;
            for(int j = 0; j < dialogList.size(); j++) {
                if(serverList.get(i).key.equals(dialogList.get(j).key)) {
                    exists = true;
                    break;
                }
            }

            // local list 에 없으면 추가
            if(!exists) {
                if (!insertEntry(serverList.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs httpGet on a background thread and does the parse, sync, reload and show on the UI
     * thread in onPostExecute.
     */
    private class DialogListLoader extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // The body is also kept in responseBody before being handed to onPostExecute.
            responseBody = httpGet((String) params[0]);
            return responseBody;
        }

        @Override
        protected void onPostExecute(String result) {
            // "-1", "-3" and "-4" all end the flow without touching the local table or showing
            // anything.
            if(result.equals("-1")) {
                return;
            }
            if(result.equals("-3")) {
                return;
            }
            if(result.equals("-4")) {
                return;
            }

            // 서버로 부터 가져온 정보를 파싱.
            parseServerResponse(result);

            // 서버로 부터 가져온 정보와 로컬 디비 동기화.
            if (!syncWithServer(result)) {
                return;
            }

            // After a "-2" syncWithServer has already returned false, so this test only matters if
            // that changes; the list is reloaded because the sync rewrote the table.
            if(!result.equals("-2")) {
                if (!loadLocalList()) {
                    return;
                }

                if (dialogList.size() != 0) {
                    if (checkInstalledApps()) {
                        if(activity.isFinishing()) {;}
                        else {
                            showNextDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets each entry's visible flag: hidden if its notApp package is installed, otherwise by
     * count and delay rules (view day "0") or by the day interval first (any other view day).
     * Returns false only on a lookup or write failure.
     */
    private boolean checkInstalledApps() {
        PackageManager pkgMgr;
        ApplicationInfo applicationInfo = null;
        try {
            pkgMgr = context.getPackageManager();
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; dialogList.size() > i; ++i) {
            applicationInfo = null;
            try {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // leaving applicationInfo null, so only an installed package hides the entry.
                applicationInfo = pkgMgr.getApplicationInfo(dialogList.get(i).notApp, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                // 앱이 설치되어 있으면 안 보이게 한다.
                dialogList.get(i).visible = false;
                continue;
            }
            // 횟수 type 이면.
            if (dialogList.get(i).viewDay.equals("0")) {
                // 노출 횟수 체크.
                final boolean viewCountAvailable = isViewCountAvailable(i);
                if (viewCountAvailable == false) {
                    dialogList.get(i).visible = false;
                }
                else {
                    // delay 시간 체크.
                    final boolean delayElapsed = isDelayElapsed(i);
                    if(delayElapsed == false) {
                        dialogList.get(i).visible = false;
                    }
                }
            }
            // 날짜 type 이면.
            else {
                // 해당 날짜가 되었는지 체크.
                final boolean dayIntervalElapsed = isDayIntervalElapsed(i);
                // A date-type entry not yet due is hidden and its display count set to -1 before
                // being written back through updateEntryShown; a failed write aborts the whole
                // check.
                if (dayIntervalElapsed == false) {
                    dialogList.get(i).visible = false;
                    dialogList.get(i).displayCount = -1;
                    if (!updateEntryShown(dialogList.get(i))) {
                        return false;
                    }
                }
                else {
                    // 노출 횟수 체크.
                    final boolean viewCountAvailable = isViewCountAvailable(i);
                    if (viewCountAvailable == false) {
                        dialogList.get(i).visible = false;
                    }
                    else {
                        // delay 시간 체크.
                        final boolean delayElapsed = isDelayElapsed(i);
                        if(delayElapsed == false) {
                            dialogList.get(i).visible = false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Parses viewCount as a limit: "0" means unlimited, otherwise shown while displayCount is
     * below it, e.g. limit "3" with count 2 gives true, with count 3 false. A non-numeric limit
     * gives false.
     */
    private boolean isViewCountAvailable(final int i) {
        final int show_count;
        try {
            show_count = Integer.parseInt(dialogList.get(i).viewCount);
        } catch (Exception e) {
            return false;
        }

        if(show_count == 0) {
            return true;
        }
        else {
            if(show_count > dialogList.get(i).displayCount) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * True when at least viewDelay minutes have passed since viewAt, e.g. shown 45 minutes ago
     * with delay "30" gives 45 >= 30, true.
     */
    private boolean isDelayElapsed(final int i) {
        final int delayMinute;
        String dbDateStr;
        Date dbDate;
        final String serverDateStr;
        final Date serverDate;

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final String nowDateTimeString = dateFormat.format(new Date());

        try {
            dbDateStr = dialogList.get(i).viewAt;
            // An unparsable viewAt, such as the empty one parseServerResponse assigns, is replaced
            // by now and saved, so the delay starts counting from this check.
            dbDate = dateFormat.parse(dbDateStr);
        } catch (ParseException e) {
            dialogList.get(i).viewAt = currentDateTime();
            try {
                dbDateStr = dialogList.get(i).viewAt;
                dbDate = dateFormat.parse(dbDateStr);
            } catch (ParseException e1) {
                return false;
            }

            updateEntryTime(dialogList.get(i));
            e.printStackTrace();
        }
        try {
            serverDateStr = nowDateTimeString;
            serverDate = dateFormat.parse(serverDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        // Both times went through the same format, so seconds are kept; integer division
        // truncates, so 59 seconds counts as 0 minutes.
        long diff = serverDate.getTime() - dbDate.getTime();
        long minute = diff / (60 * 1000);

        // viewDelay is parsed outside any try, so a non-numeric delay throws out of this method
        // instead of returning false.
        delayMinute = Integer.parseInt(dialogList.get(i).viewDelay);

        if(minute >= delayMinute) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Compares calendar dates only: parsing viewAt with "yyyy-MM-dd" reads just its leading date
     * part, so shown yesterday at any hour is 1 day ago.
     */
    private boolean isDayIntervalElapsed(final int i) {
        final int intervalDay;
        final String dbDateStr;
        final Date dbDate;
        final String serverDateStr;
        final Date serverDate;

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final String nowDateTimeString = dateFormat.format(new Date());

        try {
            dbDateStr = dialogList.get(i).viewAt;
            dbDate = dateFormat.parse(dbDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable or empty viewAt counts as due, so an entry never shown passes this
            // check.
            return true;
        }
        try {
            serverDateStr = nowDateTimeString;
            serverDate = dateFormat.parse(serverDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

        long diff = serverDate.getTime() - dbDate.getTime();
        // e.g. viewDay "3" and last shown two dates ago gives days 2 < 3, false; on the third date
        // it becomes true.
        long days = diff / (24 * 60 * 60 * 1000);
        intervalDay = Integer.parseInt(dialogList.get(i).viewDay);

        if(days >= intervalDay) {
            return true;
        }
        else {
            return false;
        }
    }

    // 30분에 한번만 로딩한다.
    private boolean shouldReload() {
        // Stored times use the seconds pattern below; the first run finds the "-1" default, stores
        // now and returns true.
        final long minute;
        final String lastTimeStr;
        final Date lastTimeDate;
        final Date nowDateTime;

        final SharedPreferences sf;
        final SharedPreferences.Editor editor;

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        final String nowDateTimeString = dateFormat.format(new Date());
        try {
            sf = context.getSharedPreferences("last_load_time", Context.MODE_PRIVATE);
        } catch (Exception e) {
            // If the preferences can't be opened no reload happens and the constructor falls back
            // to the local table.
            return false;
        }
        lastTimeStr = sf.getString("last_load_time", "-1");
        if (!lastTimeStr.equals("-1")) {
            try {
                lastTimeDate = dateFormat.parse(lastTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
                // A stored time that won't parse forces a reload without overwriting it, so every
                // later call reloads too until it is replaced.
                return true;
            }
            try {
                nowDateTime = dateFormat.parse(nowDateTimeString);
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }

            long diff = nowDateTime.getTime() - lastTimeDate.getTime();
            minute = diff / (60 * 1000);
            // e.g. last load 20 minutes ago returns false and keeps the old time; 35 minutes ago
            // records now and returns true.
            if (minute < 30) {
                return false;
            }
        }
        editor = sf.edit();
        editor.putString("last_load_time", nowDateTimeString);
        editor.apply();
        return true;
    }

    /**
     * Sends all eleven fields of an entry, display count as text, to
     * DialogListDao.updateAndIncrementCount; any exception is reported as false.
     */
    private boolean updateEntryShown(DialogEntry entry) {
        try {
            DialogListDao dao = DialogListDao.create(context);
            dao.updateAndIncrementCount(entry.key, entry.viewKind, entry.viewDay, entry.viewCount, entry.viewDelay, entry.notApp, entry.okText, entry.cancelText, entry.siteName, entry.viewAt, String.valueOf(entry.displayCount));
            dao.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends only the server-supplied settings to DialogListDao.updateSettings, reporting any
     * exception as false.
     */
    private boolean updateEntryInfo(DialogEntry entry) {
        try {
            DialogListDao dao = DialogListDao.create(context);
            dao.updateSettings(entry.key, entry.viewKind, entry.viewDay, entry.viewCount, entry.viewDelay, entry.notApp, entry.okText, entry.cancelText, entry.siteName);
            dao.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes back all fields, used by isDelayElapsed after it replaces an unparsable viewAt; the
     * result is ignored there.
     */
    private boolean updateEntryTime(DialogEntry entry) {
        try {
            DialogListDao dao = DialogListDao.create(context);
            dao.updateRecord(entry.key, entry.viewKind, entry.viewDay, entry.viewCount, entry.viewDelay, entry.notApp, entry.okText, entry.cancelText, entry.siteName, entry.viewAt, String.valueOf(entry.displayCount));
            dao.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void insertServerEntries(Cursor cursor) {
        for (int i = 0; i < serverList.size(); i++) {
            insertEntry(serverList.get(i));
        }
    }

    /**
     * Walks from currentIndex to the first visible entry and shows it, skipping hidden entries; it
     * returns after one dialog, and later ones come from the next-button and back-key listeners.
     */
    private void showNextDialog() {
        String pageBaseUrl = serverUrl() + appCode + "/";
        do {
            if(dialogList.get(currentIndex).visible) {
                // When the activity is finishing nothing is shown and currentIndex stays on this
                // visible entry.
                if(activity.isFinishing()) { ; }
                else {
                    if (dialogList.get(currentIndex).viewKind.equals("0")) {
                        try {
                            currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), linkClickListener, nextDialogListener, dialogList.get(currentIndex).okText, dialogList.get(currentIndex).cancelText);
                            currentDialog.show();
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        try {
                            currentDialog = new AdWebDialog(context, (pageBaseUrl + dialogList.get(currentIndex).key + ".html"), nextDialogListener, dialogList.get(currentIndex).okText);
                            currentDialog.show();
                        } catch (Exception e) {
                            return;
                        }
                    }
                    dialogList.get(currentIndex).viewAt = currentDateTime();
                    // A failed save leaves currentIndex unadvanced and no back-key listener set on
                    // the dialog just shown.
                    if(!updateEntryShown(dialogList.get(currentIndex))) {
                        return;
                    }
                    ++currentIndex;
                    currentDialog.setOnKeyListener(backKeyListener);
                }
                return;
            } else {
                ++currentIndex;
            }
        } while(dialogList.size() > currentIndex);
    }

}
