/*
 * Field holder extending BaseAo with phone, sign, zone, accessToken and device strings and an
 * Integer accountType that stays null unless set.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class UserAo extends BaseAo {

    public String phone;

    public String sign;

    public String zone;

    public String accessToken;

    public String device;

    public Integer accountType;

}
