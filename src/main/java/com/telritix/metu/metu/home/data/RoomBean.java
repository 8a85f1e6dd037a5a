/*
 * A serializable room or host record parsed by Gson, holding identity, profile, stream state,
 * cover images, a token and a call address.
 */
package com.telritix.metu.metu.home.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomBean implements Serializable {
    public String appId;
    public String userId;
    public String uid;
    public int gender;
    public int hotFlag;
    /**
     * Gson reads this from either the "nickName" key or the "nickname" key, and always writes
     * "nickName".
     */
    @SerializedName(value = "nickName", alternate = "nickname")
    public String nickName;
    public int identification;
    public String headImg;
    /**
     * Filled from "onlineNumber" or "numbers" in incoming JSON; being an Integer, it stays null
     * when neither key is present.
     */
    @SerializedName(value = "onlineNumber", alternate = "numbers")
    public Integer onlineNumber;
    public String userName;
    public int streamType;
    public int status;
    public Integer roomMembers;
    public String cover;
    public String secretUrl;
    public String covers;
    public String imgUrl;
    public String token;

    public String regionName;
    public int age;//用户年龄

    public String afterMsg;

    public String callUrl;//通话地址（拉流地址）

}
