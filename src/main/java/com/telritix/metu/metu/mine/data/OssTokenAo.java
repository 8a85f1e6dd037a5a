/*
 * Field holder extending BaseAo that carries countryCode, fileName and configId strings.
 */
package com.telritix.metu.metu.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class OssTokenAo extends BaseAo {
    public String countryCode;
    public String fileName;
    public String configId;
}
