/*
 * Holds one message-status record that greenDAO reads and writes through MessageIDBeanDao; code
 * may set its two flags either through the setters or as public fields.
 */
package com.belrivex.db.manager;

/**
 * One row of MESSAGE_IDBEAN: whether a message from sendUserRongID was received and replied to
 * (see MessageIdManager, which sets the two flags directly).
 */
public class MessageIDBean {
    /**
     * Null until the row is inserted. A null id at insert lets AUTOINCREMENT pick the key, and the
     * DAO then writes the SQLite row id back here.
     */
    private Long id;
    private String sendUserRongID;
    public boolean hadReceive;
    public boolean hadReply;

    public MessageIDBean(Long id, String sendUserRongID, boolean hadReceive, boolean hadReply) {
        this.id = id;
        this.sendUserRongID = sendUserRongID;
        this.hadReceive = hadReceive;
        this.hadReply = hadReply;
    }

    /**
     * Kept for greenDAO; it leaves id and sender null and both flags false.
     */
    public MessageIDBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSendUserRongID() {
        return this.sendUserRongID;
    }

    public void setSendUserRongID(String sendUserRongID) {
        this.sendUserRongID = sendUserRongID;
    }

    public boolean getHadReceive() {
        return this.hadReceive;
    }

    public void setHadReceive(boolean hadReceive) {
        this.hadReceive = hadReceive;
    }

    public boolean getHadReply() {
        return this.hadReply;
    }

    public void setHadReply(boolean hadReply) {
        this.hadReply = hadReply;
    }
}
