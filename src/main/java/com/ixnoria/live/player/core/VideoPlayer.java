package com.ixnoria.live.player.core;

import android.content.Context;

import com.ixnoria.live.player.service.IVideoPlayer;

/**
 * An IVideoPlayer with voice control, stop and playback times.
 */
public interface VideoPlayer extends IVideoPlayer {

    /**
     * init with the sound on (needVoice true) or muted.
     */
    void init(Context context, boolean needVoice);

    void setNeedVoice(boolean needVoice);

    /**
     * Stops playback and drops the media; prepare may be called again.
     */
    void stop();

    /**
     * For the host's onStop: pauses playback, resume continues it.
     */
    void onStop();

    /**
     * Duration of the prepared media in ms, 0 while unknown.
     */
    long getTime();

    /**
     * Playback position in ms.
     */
    long getCurrentPosition();

    /**
     * True while no player is live: after release until init runs again (and before the first init).
     */
    boolean hasRealease();
}
