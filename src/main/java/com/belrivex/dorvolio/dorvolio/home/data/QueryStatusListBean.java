/*
 * Serializable user entry holding user id, avatar URL, app id and uid strings.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class QueryStatusListBean implements Serializable {
    public String userId;//用户id
    public String headImg;//用户头像地址
    public String appId;
    public String uid;
}
