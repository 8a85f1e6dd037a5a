/*
 * Base stats record for one uid. The uid is fixed at construction, and the send and receive
 * quality are strings that stay null until set, such as the names StatsManager.qualityName
 * returns.
 */
package io.agora.openlive.stats;

/**
 * Latest network quality of one user in the call.
 */
public class NetworkStatsRecord {

    private final int uid;
    private String sendQuality;
    private String recvQuality;

    public NetworkStatsRecord(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public String getSendQuality() {
        return sendQuality;
    }

    public void setSendQuality(String sendQuality) {
        this.sendQuality = sendQuality;
    }

    public String getRecvQuality() {
        return recvQuality;
    }

    public void setRecvQuality(String recvQuality) {
        this.recvQuality = recvQuality;
    }
}
