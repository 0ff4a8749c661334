/*
 * Keeps lastVolume equal to the ring stream level. The constructor reads the starting level, and
 * each onChange call reads the level again and stores it when it differs. The observer reacts only
 * to the content a caller registers it for, and its callbacks run on the given Handler.
 */
package com.Obtador.Smart;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeObserver extends ContentObserver {

    Context context;
    /**
     * Last ring level seen; only the constructor and onChange write it.
     */
    int lastVolume;

    public VolumeObserver(Context c, Handler handler) {
        super(handler);
        this.context = c;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Leaves the default stream and the ring stream at their level before the starting ring
        // level is read.
        audioManager.adjustVolume(AudioManager.ADJUST_SAME, 0);
        audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                AudioManager.ADJUST_SAME, 0);
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

        // Any nonzero delta means the level moved; for example, lastVolume 5 and current 3 give 2,
        // so 3 is stored.
        int delta=lastVolume-currentVolume;

        if(delta>0 || delta<0)
        {
            lastVolume = currentVolume;
        }
    }
}
