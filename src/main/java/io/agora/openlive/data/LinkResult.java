package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Reply to a call request or accept: the channel to join with its token, and the live id.
 */
public class LinkResult implements Serializable {

    public String token;

    public String cname;

    public String liveId;
}
