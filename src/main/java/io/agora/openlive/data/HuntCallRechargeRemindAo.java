package io.agora.openlive.data;

import java.io.Serializable;

/**
 * Tells the anchor of a free call that the user is low on gold.
 */
public class HuntCallRechargeRemindAo implements Serializable {

    public String anchorAppId;

    public String anchorUid;

    public String anchorUserId;

    public String userAppId;

    public String userUserId;
}
