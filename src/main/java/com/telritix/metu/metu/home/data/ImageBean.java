/*
 * A serializable record that pairs an image with a nickname, angleAppId and angleUserId.
 */
package com.telritix.metu.metu.home.data;

import java.io.Serializable;

public class ImageBean implements Serializable {
    public String image;
    public String nickName;
    public String angleAppId;
    public String angleUserId;
}
