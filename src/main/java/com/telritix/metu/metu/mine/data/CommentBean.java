package com.telritix.metu.metu.mine.data;

import java.io.Serializable;

/**
 * Serializable comment row; timestamp is kept as a String.
 */
public class CommentBean implements Serializable {

    public String headImg;
    public String nickname;
    public String content;
    public String timestamp;
    public int recommend;

}
