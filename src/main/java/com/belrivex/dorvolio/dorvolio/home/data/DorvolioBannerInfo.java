/*
 * Serializable banner entry holding image and MP4 URLs, a numeric type, a title, description, link
 * and drawable, and a game id.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class DorvolioBannerInfo implements Serializable {
    public String url;
    public String mp4Url;
    public int type;
    public String configTitle;
    public String configDesc;
    public String configUrl;
    /**
     * Boxed, so it stays null when unset, while the int fields default to 0.
     */
    public Integer configDrawable;
    public int gameId;
}
