package com.ixnoria.live.player.service;

import android.content.Context;
import android.view.View;

/**
 * A video player: init, then getRenderView, then prepare with a url.
 */
public interface IVideoPlayer {

    void init(Context context);

    View getRenderView(Context context);

    void pause();

    void resume();

    void prepare(String url);

    void seekTo(long millisecond);

    void release();

    void registerStateListener(IPlayerStateListener listener);

    MediaSourceDescriptor getResourceDescripor();
}
