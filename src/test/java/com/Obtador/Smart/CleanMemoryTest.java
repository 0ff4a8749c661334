/*
 * Fakes three running packages, each with one service and one process, runs clean_memory and waits
 * for its worker thread, then checks which pids were killed, the home screen launch and the
 * package sent to the background.
 */
package com.Obtador.Smart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Process.sendSignal is a native method that Robolectric's instrumentation turns into a no-op,
 * and ShadowProcess.killProcess only records the pid, so no real process is touched; the pids
 * below are made up.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanMemoryTest {
    @Test
    public void killsOtherAppsButNotItselfOrBluelightThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Another app, this app itself, and a package the service must leave alone.
        String[] pkgs = {"com.other.app", app.getPackageName(), "com.bluelight.app"};
        List<RunningServiceInfo> services = new ArrayList<>();
        List<RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            // The app's own package is not installed again here.
            if (i != 1) {
                PackageInfo p = new PackageInfo();
                p.packageName = pkgs[i];
                p.applicationInfo = new ApplicationInfo();
                p.applicationInfo.packageName = pkgs[i];
                shadowOf(app.getPackageManager()).installPackage(p);
            }
            RunningServiceInfo s = new RunningServiceInfo();
            s.service = new ComponentName(pkgs[i], "S");
            s.process = pkgs[i];
            // Service pids start at 900000 and process pids at 900010, so each kill can be traced
            // to one list and one package.
            s.pid = 900000 + i;
            services.add(s);
            procs.add(new RunningAppProcessInfo(pkgs[i], 900010 + i, new String[] {pkgs[i]}));
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
        shadowOf(am).setProcesses(procs);

        // Threads alive before the service starts, so any new one is its worker.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        clean_memory s = Robolectric.buildService(clean_memory.class).create().get();
        // The service must stop itself during create, before its worker is known to be done.
        assertTrue(shadowOf(s).isStoppedBySelf());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits up to five seconds for each new thread to finish before the checks.
            if (!before.contains(t)) { t.join(5000); assertFalse(t.isAlive()); } // the worker thread
        }

        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        for (int i = 0; i < pkgs.length; i++) {
            // Only index 0, the other app, may be killed, through both its service pid and its
            // process pid.
            assertEquals(pkgs[i], i == 0, ShadowProcess.wasKilled(900000 + i));
            assertEquals(pkgs[i], i == 0, ShadowProcess.wasKilled(900010 + i));
        }
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }
}
