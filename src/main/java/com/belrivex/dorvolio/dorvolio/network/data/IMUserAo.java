package com.belrivex.dorvolio.dorvolio.network.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Asks for an IM token for the logged-in user (login token, name and avatar for the IM profile).
 */
public class IMUserAo extends BaseAo {
    public String userId;
    public String token;
    public String nickName;
    public String headImg;
}
