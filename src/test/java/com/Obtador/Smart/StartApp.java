/*
 * Runs the app as a smoke check rather than asserting anything. It starts the local promo server
 * script, points the dialog preference at it, and opens the main activity. It then waits for the
 * promo dialog, prints the view trees, and writes PNG screenshots. Finally it reports which
 * components the two buttons start. The server process is destroyed in every case.
 */
package com.Obtador.Smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Starts the app as the launcher would, with the promo server stand-in on this machine: prints
 * the screen's view tree and saves screenshots in target/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The script gets the data file and "0". It prints "listening on <port>" as its first
        // line, which gives the port it is using.
        Process server = new ProcessBuilder("python3", "stubs/promo-server/promo_server.py",
                "stubs/promo-server/promo-data.txt", "0").start();
        try {
            // Only the first output line is read, and stripping the prefix leaves the port number.
            String port = new BufferedReader(new InputStreamReader(server.getInputStream()))
                    .readLine().replace("listening on ", "");
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("dialog_server", Context.MODE_PRIVATE).edit()
                    .putString("server_url", "http://127.0.0.1:" + port + "/dialog3/").commit();

            Activity activity = Robolectric.buildActivity(ObtadorActivity.class).setup().get();
            // Polls for up to 100 × 50 ms, five seconds in all, idling the main looper each time
            // so the dialog posted after the list answer gets shown.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== ObtadorActivity");
            print(activity.getWindow().getDecorView(), "");
            save(activity.getWindow().getDecorView(), "target/screen.png");
            Dialog promo = ShadowDialog.getLatestDialog();
            // No dialog appears when the server offers nothing visible or does not answer in time,
            // so the promo dump is skipped.
            if (promo != null) {
                System.out.println("== promo dialog");
                print(promo.getWindow().getDecorView(), "");
                save(promo.getWindow().getDecorView(), "target/promo.png");
            }
            activity.findViewById(R.id.open_side_list).performClick();
            System.out.println("Side list button starts: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Discards the sticker service that setup started, so the next read returns the
            // clean-memory service.
            shadowOf(activity).getNextStartedService();
            activity.findViewById(R.id.clean_memory).performClick();
            System.out.println("Clean memory button starts: " + shadowOf(activity).getNextStartedService().getComponent().getClassName());
        } finally {
            // Runs even when a step throws, so the server never outlives the test.
            server.destroy();
        }
    }

    /**
     * Prints one line per view, indented two spaces per level, with its resource name and, for
     * text views, the quoted text.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Only positive ids are looked up. NO_ID and other non-positive ids print no id at all.
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                line += " id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                line += " id=" + view.getId();
            }
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View view, String file) throws Exception {
        // Bitmap.createBitmap rejects a width or height of zero, so an unlaid-out view still gives
        // a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. try-with-resources
            // closes the file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
