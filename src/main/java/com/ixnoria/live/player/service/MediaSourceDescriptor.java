package com.ixnoria.live.player.service;

/**
 * What a player knows about the media it was prepared with.
 */
public abstract class MediaSourceDescriptor {

    public abstract long curPositionMs();

    public abstract long totalTime();

    public abstract long size();

    public abstract String getUrl();
}
