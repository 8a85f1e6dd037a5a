package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Asks the online state of the users in ids (vsIds) for userId.
 */
public class BatchQueryRoleAndStateInfoAo extends BaseAo {
    public String ids;
    public String time;
    public String userId;
}
