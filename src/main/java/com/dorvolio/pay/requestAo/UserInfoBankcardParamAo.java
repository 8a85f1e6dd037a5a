package com.dorvolio.pay.requestAo;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * PAN card record of a user.
 */
public class UserInfoBankcardParamAo extends BaseAo {

    public String id;

    public String citizenIdNo;

    public String userId;

    public String email;

    public String cname;
}
