package com.ixnoria.live.player.service;

/**
 * Playback events of an IVideoPlayer, delivered on the thread the player was created on.
 */
public interface IPlayerStateListener {

    /**
     * The player started loading media data.
     */
    void onLoadding();

    /**
     * The first video frame was drawn.
     */
    void onStart();

    void onReady();

    /**
     * The player stopped loading media data.
     */
    void onLoaded();

    void onError(int what, String msg);

    void onFinish();

    /**
     * Playback waits for data. No-op unless overridden.
     */
    default void onBuffering() {
    }
}
