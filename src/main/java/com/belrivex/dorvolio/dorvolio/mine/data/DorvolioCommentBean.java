package com.belrivex.dorvolio.dorvolio.mine.data;

import java.io.Serializable;

/**
 * Serializable comment row; timestamp is kept as a String.
 */
public class DorvolioCommentBean implements Serializable {

    public String headImg;
    public String nickname;
    public String content;
    public String timestamp;
    public int recommend;

}
