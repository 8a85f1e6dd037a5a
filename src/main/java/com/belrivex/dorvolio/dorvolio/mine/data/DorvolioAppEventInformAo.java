package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

/**
 * Reports a named event with extra text for a user; shared request fields come from BaseAo.
 */
public class DorvolioAppEventInformAo extends BaseAo {
    public String userId;
    public String event;
    public String extra;
}
