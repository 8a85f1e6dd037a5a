package io.agora.openlive.helper;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio state of the call screen. release() hands the audio back when a call ends: normal mode,
 * speaker off, audio focus given up.
 */
public class LiveRoomHelper {

    private static LiveRoomHelper instance;

    private final Context context;

    private LiveRoomHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LiveRoomHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LiveRoomHelper(context);
        }
        return instance;
    }

    public void release() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.abandonAudioFocus(null);
    }
}
