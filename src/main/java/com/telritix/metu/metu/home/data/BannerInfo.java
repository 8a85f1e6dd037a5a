/*
 * A serializable banner record with a remote or local image, a link url, a title, a description, a
 * game id and a type.
 */
package com.telritix.metu.metu.home.data;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    public String configUrl;//网络图片
    public String url;
    public String configTitle;
    public String configDesc;
    public Integer configDrawable;//本地图片
    public int gameId;
    public int type;
}
