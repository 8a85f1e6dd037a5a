package io.agora.openlive.data;

import java.io.Serializable;

/**
 * A call request between this user (userId, appId) and the other side (linkUserId, linkAppId).
 * vsId is the other side's numeric id, reason why a call was refused ("click" or "daima").
 */
public class LinkAo implements Serializable {

    public String userId;

    public String appId;

    public String linkUserId;

    public String linkAppId;

    public String vsId;

    public String reason;
}
