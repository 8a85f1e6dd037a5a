package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Asks to link at once with the matched anchor in channel cname.
 */
public class FainLinkAo implements Serializable {

    public String cname;

    public String userId;

    public String linkAppId;

    public String linkUserId;
}
