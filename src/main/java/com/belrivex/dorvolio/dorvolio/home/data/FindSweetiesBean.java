/*
 * Serializable user summary with ids, nickname, avatar URL, numeric state, grade and affinity,
 * plus balance and time kept as strings.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class FindSweetiesBean implements Serializable {
    public String userId;//用户id
    public String nickname;
    public int state;
    public String headImg;//用户头像地址
    public String appId;
    public String uid;
    public String balance;
    public int grade;
    public int affinity;
    public String timeStr;
}
