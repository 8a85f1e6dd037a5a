/*
 * Makes an IVideoPlayer for a given view mode and member count.
 */
package com.ixnoria.live.player.service;

public interface IVideoPlayerFactory {

    IVideoPlayer create(int viewMode, int memberCount);
}
