/*
 * Restarts the sticker service in one pass and ends at once, clearing the shared flag that side
 * list changes set.
 */
package com.Obtador.Smart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Restarts the sticker service so that the overlay shows app_list with the saved settings again,
 * then stops itself.
 */
public class ObtaDorService extends Service {
    /**
     * Set when the side list order changes; cleared once the stickers are restarted.
     */
    public static boolean needsRefresh = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent stickers = new Intent(this, AppStickerposition.class);
        // Stopping first ends the running instance, so the start right after begins a fresh one.
        stopService(stickers);
        startService(stickers);
        needsRefresh = false;
        stopSelf();
        return START_NOT_STICKY;
    }
}
