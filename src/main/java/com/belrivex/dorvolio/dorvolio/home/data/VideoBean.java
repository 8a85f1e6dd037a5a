/*
 * Serializable pairing of a video URL with an int image resource id, both passed to its
 * constructor.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String url;
    public int imageRes; //图片资源ID

    public VideoBean(String url, int imageRes) {
        this.url = url;
        this.imageRes = imageRes;
    }
}
