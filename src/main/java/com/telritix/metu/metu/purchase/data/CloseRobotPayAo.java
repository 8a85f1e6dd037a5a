/*
 * Request carrying a user id and a robot's user and app ids.
 */
package com.telritix.metu.metu.purchase.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class CloseRobotPayAo extends BaseAo {
    public String userId;

    public String robotUserId;

    public String robotAppId;
}
