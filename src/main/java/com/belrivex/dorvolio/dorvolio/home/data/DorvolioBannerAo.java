/*
 * Data carrier extending BaseAo with user, language, version, device, model-code and app-type
 * fields, all starting null.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class DorvolioBannerAo extends BaseAo {
    public String userId;//用户id
    public String lang;//语言类型
    public String version;//版本号
    public Integer modelCode;
    public String device;//设备号
    public Integer appType;
}
