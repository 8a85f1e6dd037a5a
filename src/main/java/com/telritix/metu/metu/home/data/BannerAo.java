/*
 * Public request fields, on top of BaseAo's, giving app type, device, language, model code, user
 * id and version.
 */
package com.telritix.metu.metu.home.data;

import com.telritix.metu.common.user.BaseAo;

public class BannerAo  extends BaseAo {
    public Integer appType;
    public String device;
    public String lang;
    public Integer modelCode;
    public String userId;
    public String version;
}
