/*
 * Plain holder of three public strings, each null until set, returned by DBService.queryUserInfo.
 */
package com.belrivex.service.db;

public class UserInfo {
    public String vsId;
    public String nickName;
    public String headImg;
}
