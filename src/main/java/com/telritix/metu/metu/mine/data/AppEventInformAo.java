package com.telritix.metu.metu.mine.data;

import com.telritix.metu.common.user.BaseAo;

/**
 * Reports a named event with extra text for a user; shared request fields come from BaseAo.
 */
public class AppEventInformAo extends BaseAo {
    public String userId;
    public String event;
    public String extra;
}
