package com.belrivex.dorvolio.dorvolio.network.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Looks a user up by vsId (the user's numeric id as a string).
 */
public class VsUserAo extends BaseAo {
    public String vsId;
}
