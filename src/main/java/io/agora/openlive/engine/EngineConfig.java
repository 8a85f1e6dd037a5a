package io.agora.openlive.engine;

import io.agora.openlive.VideoConfig;

/**
 * Engine settings kept for the whole process: the video profile, whether stats are collected and
 * the channel of the current call.
 */
public class EngineConfig {

    private int profileIndex;
    private boolean statsEnabled;
    private String channelName;

    /**
     * Out-of-range indexes are clamped into VideoConfig.VIDEO_DIMENSIONS.
     */
    public void setProfileIndex(int index) {
        profileIndex = Math.max(0, Math.min(index, VideoConfig.VIDEO_DIMENSIONS.length - 1));
    }

    public int getProfileIndex() {
        return profileIndex;
    }

    public int getVideoDimenIndex() {
        return profileIndex;
    }

    public void setStatsEnabled(boolean enabled) {
        statsEnabled = enabled;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }
}
