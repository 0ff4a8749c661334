/*
 * Tests how the main activity syncs promo dialog entries from a server into the dialog_list table
 * and picks which one to show. Entries are either fetched from the Python script, an HTTP server
 * that always fails, or an unreachable address, or seeded straight into the table. Each start()
 * then builds ObtadorActivity. Checks read the latest shown dialog's WebView URL and buttons, and
 * the raw table rows. last_load_time gates whether a start requests the list at all, so tests
 * clear it or set it to control that.
 */
package com.Obtador.Smart.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import com.Obtador.Smart.ObtadorActivity;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppDialogManagerTest {
    /**
     * Shown pages are loaded from the server base + this package + "/<key>.html".
     */
    private static final String APP = "com.Obtador.Smart";
    /**
     * A local address where no list request is expected to succeed. Seeded tests point the server
     * here so only the stored table is used.
     */
    private static final String CLOSED = "http://127.0.0.1:1/dialog3/";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private Process server;

    @Before
    public void setUp() {
        // The list request runs inside execute(); its result is delivered when the activity's
        // setup idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (server != null) server.destroy();
    }

    @Test
    public void serverListIsSyncedAndFirstVisibleShown() throws Exception {
        File data = tmp.newFile();
        // a: a new entry's delay runs from its first check, so delay 5 hides it this time.
        Files.writeString(data.toPath(), line("a", "5", "Ok") + line("b", "0", "Ok"));
        server = new ProcessBuilder("python3", "stubs/promo-server/promo_server.py", data.getPath()).start();
        // The script prints "listening on <port>" first, and that port builds the base URL.
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        String base = "http://127.0.0.1:" + first.replace("listening on ", "") + "/dialog3/";
        setServer(base);

        start();
        assertEquals(base + APP + "/b.html", shownUrl());
        Map<String, String[]> t = table();
        assertEquals(List.of("a", "b"), new ArrayList<>(t.keySet()));
        // Column 10 is the display count and column 9 the view time. a is recorded as seen but not
        // yet shown, while b was shown once.
        assertEquals("0", t.get("a")[10]);
        assertNotEquals("", t.get("a")[9]);
        assertEquals("1", t.get("b")[10]);

        // a changed, b gone, c new.
        Files.writeString(data.toPath(), line("a", "0", "Go") + line("c", "0", "Ok"));
        // Clears the last load time so this start requests the list again instead of reusing the
        // table.
        prefs("last_load_time").edit().clear().commit();
        start();
        // a now has delay 0, so it shows first. Its OK text is updated to "Go", b is removed, and
        // c is added with a count of 0.
        assertEquals(base + APP + "/a.html", shownUrl());
        t = table();
        assertEquals(List.of("a", "c"), new ArrayList<>(t.keySet()));
        assertEquals("Go", t.get("a")[6]);
        assertEquals("1", t.get("a")[10]);
        assertEquals("0", t.get("c")[10]);

        // A server that answers with an error leaves the table as it is.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request with 503 and no body (length -1).
        failing.createContext("/", e -> { e.sendResponseHeaders(503, -1); e.close(); });
        failing.start();
        setServer("http://127.0.0.1:" + failing.getAddress().getPort() + "/dialog3/");
        prefs("last_load_time").edit().clear().commit();
        start();
        failing.stop(0);
        assertEquals(List.of("a", "c"), new ArrayList<>(table().keySet()));
        setServer(base);

        // An empty list empties the table.
        Files.writeString(data.toPath(), "");
        prefs("last_load_time").edit().clear().commit();
        start();
        assertTrue(table().isEmpty());
        // Only the first two starts showed a dialog. The start against the failing server and the
        // one with an empty list showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void localTableRulesDecideWhatShows() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        shadowOf(ctx.getPackageManager()).installPackage(installed);
        // Times are written in the table's text format. The rows test: an excluded installed
        // package, a count limit already reached, a delay not yet over, a daily entry already seen
        // today, and one entry that passes every rule.
        String fiveAgo = ago(5), twoDaysAgo = ago(2 * 24 * 60);
        seed("inst|0|0|0|0|com.example.installed|Ok||s||0",
                "count|0|0|2|0|none|Ok||s||2",
                "delay|1|0|0|10|none|Ok||s|" + fiveAgo + "|0",
                "day|1|1|0|0|none|Ok||s|" + ago(0) + "|3",
                "ok|1|1|2|10|none|Ok||s|" + twoDaysAgo + "|1");
        // Within 30 minutes of the last load the table is used: no request reaches the closed port.
        String lastLoad = ago(29);
        prefs("last_load_time").edit().putString("last_load_time", lastLoad).commit();

        start();
        assertEquals(CLOSED + APP + "/ok.html", shownUrl());
        assertEquals(lastLoad, prefs("last_load_time").getString("last_load_time", null));
        Map<String, String[]> t = table();
        // inst names an installed package as its notApp, so it is skipped and stays at 0.
        assertEquals("0", t.get("inst")[10]);
        assertEquals("2", t.get("count")[10]);
        // delay was seen five minutes ago with a delay of 10, so its view time and count are
        // untouched.
        assertEquals(fiveAgo, t.get("delay")[9]);
        assertEquals("0", t.get("delay")[10]);
        // A day entry before its interval is stored with -1, which counts up to 0.
        assertEquals("0", t.get("day")[10]);
        // ok passes: its count goes from 1 to 2 and its view time is renewed.
        assertEquals("2", t.get("ok")[10]);
        assertNotEquals(twoDaysAgo, t.get("ok")[9]);
    }

    @Test
    public void nextBackAndLinkGoThroughEntries() {
        // a and c each have a "Next" cancel text and a site. b has no cancel text, so its dialog
        // gets a single button.
        seed("a|0|0|0|0|none|Go|Next|https://a.example/||0",
                "b|1|0|0|0|none|Ok||https://b.example/||0",
                "c|0|0|0|0|none|Go|Next|https://c.example/||0");
        Activity activity = start();
        Dialog a = ShadowDialog.getLatestDialog();
        assertEquals(CLOSED + APP + "/a.html", shownUrl());

        // The first button opens the site with ACTION_VIEW, and a stays open.
        buttons(a).get(0).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://a.example/", link.getDataString());
        assertTrue(a.isShowing());

        // The second button closes a and shows the next entry, b.
        buttons(a).get(1).performClick();
        assertFalse(a.isShowing());
        Dialog b = ShadowDialog.getLatestDialog();
        assertEquals(CLOSED + APP + "/b.html", shownUrl());
        assertEquals(1, buttons(b).size());

        // Back on b is consumed, closes it and shows c, the same as Next.
        assertTrue(b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(b.isShowing());
        Dialog c = ShadowDialog.getLatestDialog();
        assertEquals(CLOSED + APP + "/c.html", shownUrl());

        // The link of the last entry also closes its dialog.
        buttons(c).get(0).performClick();
        assertEquals("https://c.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(c.isShowing());
        // Every entry ends with a count of 1 and a recorded view time.
        for (String[] row : table().values()) {
            assertEquals("1", row[10]);
            assertNotEquals("", row[9]);
        }
    }

    private static String line(String key, String delay, String ok) {
        // Builds one server data line for this package. Only the key, the delay and the OK text
        // vary; the other fields are fixed.
        return APP + "|en|" + key + "|0|0|0|" + delay + "|none|" + ok + "|Next|https://s.example/\n";
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void setServer(String url) {
        prefs("dialog_server").edit().putString("server_url", url).commit();
    }

    /**
     * For example, ago(29) is the time 29 minutes before now, in the same format as the stored
     * times.
     */
    private static String ago(long minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    /** Rows as key|viewKind|viewDay|viewCount|viewDelay|notApp|ok|cancel|site|viewAt|count. */
    private void seed(String... rows) {
        // Points at the closed address and marks a load as just done, so start() uses the seeded
        // rows and makes no request.
        setServer(CLOSED);
        DialogListDao dao = DialogListDao.create(ctx);
        for (String row : rows) {
            // The limit -1 keeps trailing empty fields, so an empty viewAt still gives 11 values.
            String[] f = row.split("\\|", -1);
            dao.insert(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10]);
        }
        dao.close();
        prefs("last_load_time").edit().putString("last_load_time", ago(0)).commit();
    }

    private Activity start() {
        return Robolectric.buildActivity(ObtadorActivity.class).setup().get();
    }

    private Map<String, String[]> table() {
        DialogListDbHelper helper = new DialogListDbHelper(ctx);
        // Reads all 11 columns in a fixed order. Indices used in the tests follow this select: 6
        // is the OK text, 9 the view time and 10 the display count.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT d_mkey, d_view_kind, d_view_day, d_view_count, d_view_delay, d_not_app, d_ok_text, d_cancel_text, d_sitename, d_view_at, d_display_count FROM dialog_list", null);
        Map<String, String[]> rows = new LinkedHashMap<>();
        while (c.moveToNext()) {
            String[] row = new String[11];
            for (int i = 0; i < 11; i++) row[i] = c.getString(i);
            // Keyed by d_mkey in cursor order, so key lists can be compared with List.of.
            rows.put(row[0], row);
        }
        c.close();
        helper.close();
        return rows;
    }

    private String shownUrl() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        // Fails unless the latest dialog is showing. Returns the URL last loaded by the first
        // WebView in its tree.
        return shadowOf(find(d.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0)).getLastLoadedUrl();
    }

    private static List<Button> buttons(Dialog d) {
        return find(d.getWindow().getDecorView(), Button.class, new ArrayList<>());
    }

    /**
     * Walks the tree depth-first with each parent before its children, so buttons come back in
     * layout order. Index 0 and index 1 in the tests rely on this.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }
}
