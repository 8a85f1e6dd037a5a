package com.ixnoria.live.player.api;

/**
 * The player the api factory makes; the same surface as core.VideoPlayer.
 */
public interface VideoPlayer extends com.ixnoria.live.player.core.VideoPlayer {
}
