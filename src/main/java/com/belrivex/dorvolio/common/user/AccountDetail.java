/*
 * Serializable snapshot of one account's balance and profile counters: gold, vigor, follows and
 * fans, several levels, VIP and pay status, score and song count, keyed by user, app and product
 * ids.
 */
package com.belrivex.dorvolio.common.user;

import java.io.Serializable;

public class AccountDetail implements Serializable {

    public int id;
    public Object gmtModify;
    public Object gmtCreate;
    public String userId;
    public String appId;
    public int productId;


    public long gold;

    public int vigor;

    public int cashOutVigor;

    public int follows;

    public int fans;

    public int starLevel;

    public int richLevel;

    public int anchorLevel;

    public int rideLevel;
    public int vipStatus;

    public int payStatus;

    public int vipLevel;

    public String vipExpire;

    public int score;

    public int hitSongCount;
}
