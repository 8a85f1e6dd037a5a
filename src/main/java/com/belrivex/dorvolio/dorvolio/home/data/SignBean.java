/*
 * Serializable check-in entry; state defaults to "2" and dayName defaults to "Day ".
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class SignBean implements Serializable {
    public String state = "2";//sign状态
    public String num;// 签到数量
    public String dayName = "Day ";// day名
}
