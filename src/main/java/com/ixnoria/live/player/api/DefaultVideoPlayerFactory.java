/*
 * Builds a new ExoVideoPlayer on each create call, passing memberCount on as its resize-mode
 * selector.
 */
package com.ixnoria.live.player.api;

import com.ixnoria.live.player.service.IVideoPlayerFactory;

public class DefaultVideoPlayerFactory implements IVideoPlayerFactory {
    @Override
    public VideoPlayer create(int viewMode, int memberCount) {
        return new ExoVideoPlayer(memberCount);
    }
}
