package com.ixnoria.live.player.core;

import com.ixnoria.live.player.service.IPlayerStateListener;

/**
 * An IPlayerStateListener whose callbacks all default to doing nothing, so a listener overrides
 * only those it needs. onLoading is onLoadding under its other spelling.
 */
public interface PlayerStateListener extends IPlayerStateListener {

    default void onLoading() {
    }

    @Override
    default void onLoadding() {
        onLoading();
    }

    @Override
    default void onStart() {
    }

    @Override
    default void onReady() {
    }

    @Override
    default void onLoaded() {
    }

    @Override
    default void onError(int what, String msg) {
    }

    @Override
    default void onFinish() {
    }
}
