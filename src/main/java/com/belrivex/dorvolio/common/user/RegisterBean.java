package com.belrivex.dorvolio.common.user;

import java.io.Serializable;

/**
 * The login result: the session token and the user.
 */
public class RegisterBean implements Serializable {

    public String token;

    public UserInfoBean userInfo;
}
