/*
 * Field holder extending BaseAo that carries phone, zone, sign, code, userId and lang strings.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class MessageCodeAo extends BaseAo {
    public String phone;
    public String zone;
    public String sign;
    public String code;
    public String userId;
    public String lang;
}
