package com.ixnoria.live.player.api;

/**
 * The same listener as core.PlayerStateListener, under the api package.
 */
public interface PlayerStateListener extends com.ixnoria.live.player.core.PlayerStateListener {
}
