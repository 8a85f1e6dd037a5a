/*
 * Loops the device ringtone through one MediaPlayer held by a process-wide singleton.
 * setRinging(true) starts it once, and setRinging(false) or stopRinging() stops and releases it. A
 * non-null mediaPlayer is the marker that a ringtone is playing. getInstance locks the class,
 * while setRinging and stopRinging lock the instance, so a start and a stop never interleave.
 */
package io.agora.openlive.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.belrivex.dorvolio.common.util.Logger;
import com.dynamicload.framework.context.AppContextHolder;

/**
 * Plays the phone's ringtone in a loop while a call rings.
 */
public class CallRingPlayer {

    private static final String TAG = "CallRingPlayer";

    private static CallRingPlayer instance;

    private MediaPlayer mediaPlayer;

    public static synchronized CallRingPlayer getInstance() {
        if (instance == null) {
            instance = new CallRingPlayer();
        }
        return instance;
    }

    /**
     * true starts the ringtone (if it is not already playing), false stops it.
     */
    public synchronized void setRinging(boolean ringing) {
        if (!ringing) {
            stopRinging();
            return;
        }
        // Already ringing, so a second start is ignored rather than stacking another player.
        if (mediaPlayer != null) {
            return;
        }
        Context context = AppContextHolder.getContext();
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        // Falls back from the user's chosen ringtone to the system default URI. If neither exists,
        // nothing plays and mediaPlayer stays null.
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        if (uri == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            // The player is stored only after start succeeds, so a failed prepare leaves the field
            // null and a later call can try again.
            mediaPlayer = player;
        } catch (Exception e) {
            Logger.logWithTag(TAG, "ringtone failed " + e);
            // The half-set-up player is released here because it was never stored.
            player.release();
        }
    }

    public synchronized void stopRinging() {
        if (mediaPlayer == null) {
            return;
        }
        // stop() can throw IllegalStateException in some player states. That exception is ignored
        // so that release and the reset to null still run.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
