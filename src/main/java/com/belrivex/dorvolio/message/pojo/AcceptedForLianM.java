/*
 * Holds the body of an accept push as data: private fields are read through getters with no
 * setters, while liveId, otherUid and linkFreeTimeMills are public and read directly.
 */
package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2008: the other side accepted; the channel, its token, this user's channel uid and the peer.
 */
public class AcceptedForLianM {

    private String cname;
    private String token;
    /**
     * The channel uid is an int here, unlike the String uid carried by RequestForLianM.
     */
    private int uid;
    private String appId;
    private String headImg;
    private String nickname;
    private String userId;
    private int age;
    public String liveId;
    public String otherUid;
    public String linkFreeTimeMills;

    public String getCname() {
        return cname;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public String getAppId() {
        return appId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public int getAge() {
        return age;
    }
}
