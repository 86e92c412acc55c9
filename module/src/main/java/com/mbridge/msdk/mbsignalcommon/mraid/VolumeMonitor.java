/*
 * Receiver that start registers and stop unregisters on the given context for the volume-changed
 * broadcast. For media-stream changes it reads the current and maximum media volume and passes
 * their ratio times 100 to the listener. Calls must be paired, because unregisterReceiver throws
 * for a receiver that is not registered.
 */
package com.mbridge.msdk.mbsignalcommon.mraid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches the system's volume-changed broadcast and tells its listener the new media volume,
 * as a percentage of the maximum (what MRAID's audioVolumeChange event carries).
 */
public final class VolumeMonitor extends BroadcastReceiver {
    public interface VolumeChangeListener {
        void onVolumeChanged(double volume);
    }

    private final Context context;
    private final VolumeChangeListener listener;

    public VolumeMonitor(Context context, VolumeChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        context.registerReceiver(this, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    }

    public void stop() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other streams, or without the extra (read as -1), are ignored.
        if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC) {
            // Reads the volume through the context passed to onReceive, not the stored one.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Multiplying by 100.0 first makes the division floating point. For example, volume 3
            // of a maximum of 15 gives 20.0.
            listener.onVolumeChanged(100.0 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }
}
