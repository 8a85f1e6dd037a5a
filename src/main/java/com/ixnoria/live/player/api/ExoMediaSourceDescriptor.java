/*
 * Describes one media item for the player. It keeps the URL it was built with, plus a Timeline
 * that the player pushes in through setTimeline, and it derives the total duration from that
 * timeline. Until a timeline arrives, totalTime yields 0.
 */
package com.ixnoria.live.player.api;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.ixnoria.live.player.service.MediaSourceDescriptor;

public class ExoMediaSourceDescriptor extends MediaSourceDescriptor {

    private String mUrl;
    public ExoMediaSourceDescriptor(String url){
        this.mUrl = url;
    }

    /**
     * Set from the player's timeline callback, and null until the first timeline change.
     */
    Timeline timeline;
    @Override
    public long curPositionMs() {
        return 0;
    }

    /**
     * Adds each window's duration in milliseconds across every window in the timeline, skipping windows
     * whose duration is not yet known. An empty timeline gives 0.
     */
    @Override
    public long totalTime() {
        long time = 0;
        if(timeline != null){
            Timeline.Window window = new Timeline.Window();
            int windowCount = timeline.getWindowCount();
            for(int i=0;i<windowCount;i++){
                timeline.getWindow(i,window);
                if(window.durationUs != C.TIME_UNSET){
                    time += C.usToMs(window.durationUs);
                }
            }
        }
        return time;
    }

    @Override
    public long size() {
        return -1;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    public void setTimeline(Timeline timeline){
        this.timeline = timeline;
    }
}
