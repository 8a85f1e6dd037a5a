/*
 * Adds to the per-uid network record the last reported video size, frame rate and delay of one
 * remote user, plus audio delay, jitter, loss and a quality string. StatsManager creates one on
 * the first lookup of each nonzero uid.
 */
package io.agora.openlive.stats;

/**
 * Latest stats of one remote user.
 */
public class RemoteStatsRecord extends NetworkStatsRecord {

    private int width;
    private int height;
    private int frameRate;
    /**
     * videoDelay covers video only, while audioNetDelay and audioNetJitter describe the audio
     * path. Each is set on its own, so a field that was never set reads as 0.
     */
    private int videoDelay;
    private int audioNetDelay;
    private int audioNetJitter;
    private int audioLoss;
    /**
     * Text form, null until set, unlike the int fields, which start at 0.
     */
    private String audioQuality;

    public RemoteStatsRecord(int uid) {
        super(uid);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getVideoDelay() {
        return videoDelay;
    }

    public void setVideoDelay(int videoDelay) {
        this.videoDelay = videoDelay;
    }

    public int getAudioNetDelay() {
        return audioNetDelay;
    }

    public void setAudioNetDelay(int audioNetDelay) {
        this.audioNetDelay = audioNetDelay;
    }

    public int getAudioNetJitter() {
        return audioNetJitter;
    }

    public void setAudioNetJitter(int audioNetJitter) {
        this.audioNetJitter = audioNetJitter;
    }

    public int getAudioLoss() {
        return audioLoss;
    }

    public void setAudioLoss(int audioLoss) {
        this.audioLoss = audioLoss;
    }

    public String getAudioQuality() {
        return audioQuality;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }
}
