/*
 * Holds the latest stats of the local user as plain mutable fields with getters and setters. The
 * uid is always 0, which is how StatsManager tells this type apart from RemoteStatsRecord. Nothing
 * is validated or converted: each setter stores its value as given, and any field read before it
 * is set returns 0.
 */
package io.agora.openlive.stats;

/**
 * Latest stats of the local user (uid 0).
 */
public class LocalStatsRecord extends NetworkStatsRecord {

    private int width;
    private int height;
    private int frameRate;
    private int lastMileDelay;
    /**
     * Bitrates are split by media (video, audio) and by direction (send, receive). Each one is set
     * on its own, so a partial update leaves the other values from the previous report in place.
     */
    private int videoSendBitrate;
    private int videoRecvBitrate;
    private int audioSendBitrate;
    private int audioRecvBitrate;
    /**
     * The CPU figures are doubles, unlike the int counters around them, and the app's share and
     * the total are kept separately.
     */
    private double cpuApp;
    private double cpuTotal;
    private int sendLoss;
    private int recvLoss;

    /**
     * There is no uid parameter, so every instance has uid 0. Because StatsManager keys records by
     * uid, it holds at most one local record.
     */
    public LocalStatsRecord() {
        super(0);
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

    public int getLastMileDelay() {
        return lastMileDelay;
    }

    public void setLastMileDelay(int lastMileDelay) {
        this.lastMileDelay = lastMileDelay;
    }

    public int getVideoSendBitrate() {
        return videoSendBitrate;
    }

    public void setVideoSendBitrate(int videoSendBitrate) {
        this.videoSendBitrate = videoSendBitrate;
    }

    public int getVideoRecvBitrate() {
        return videoRecvBitrate;
    }

    public void setVideoRecvBitrate(int videoRecvBitrate) {
        this.videoRecvBitrate = videoRecvBitrate;
    }

    public int getAudioSendBitrate() {
        return audioSendBitrate;
    }

    public void setAudioSendBitrate(int audioSendBitrate) {
        this.audioSendBitrate = audioSendBitrate;
    }

    public int getAudioRecvBitrate() {
        return audioRecvBitrate;
    }

    public void setAudioRecvBitrate(int audioRecvBitrate) {
        this.audioRecvBitrate = audioRecvBitrate;
    }

    public double getCpuApp() {
        return cpuApp;
    }

    public void setCpuApp(double cpuApp) {
        this.cpuApp = cpuApp;
    }

    public double getCpuTotal() {
        return cpuTotal;
    }

    public void setCpuTotal(double cpuTotal) {
        this.cpuTotal = cpuTotal;
    }

    public int getSendLoss() {
        return sendLoss;
    }

    public void setSendLoss(int sendLoss) {
        this.sendLoss = sendLoss;
    }

    public int getRecvLoss() {
        return recvLoss;
    }

    public void setRecvLoss(int recvLoss) {
        this.recvLoss = recvLoss;
    }
}
