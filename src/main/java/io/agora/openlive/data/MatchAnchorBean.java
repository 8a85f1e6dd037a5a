package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Reply to a random-match request: either a robot video (linkVideoAddress) or a live anchor with
 * the channel, token and live id to join.
 */
public class MatchAnchorBean implements Serializable {

    public String linkVideoAddress;

    /**
     * 1 plays the robot video with sound.
     */
    public int setVoice;

    public String randomVideo;

    public String linkAppId;

    public String linkUserId;

    public String linkUid;

    public String linkName;

    public String linKPortraitUrl;

    public String linkAge;

    public String linkFreeTimeMills;

    public String grade;

    public String price;

    public String cname;

    public String liveId;

    public String token;
}
