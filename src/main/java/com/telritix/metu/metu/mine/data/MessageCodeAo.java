package com.telritix.metu.metu.mine.data;

import com.telritix.metu.common.user.BaseAo;

/**
 * Requests a message code for phone within zone, with a sign value.
 */
public class MessageCodeAo extends BaseAo {
    public String phone;
    public String zone;
    public String sign;
}
