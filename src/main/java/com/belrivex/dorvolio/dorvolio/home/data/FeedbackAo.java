/*
 * Feedback submission extending BaseAo, carrying a user id, a numeric source and type, text
 * content, an image string and an email.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class FeedbackAo extends BaseAo {
    public String userId;//用户id
    public int source;//反馈来源
    public int type;//反馈类型
    public String content;
    public String img;
    public String email;
}
