/*
 * A plain Serializable holder with a getter and setter per field and no checks. Unset int fields
 * read 0 and unset strings read null.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

/**
 * An anchor offered instead of one who is offline.
 */
public class AnchorShowItem implements Serializable {
    private String vsid;
    private String appId;
    private String headImg;
    private String nickName;
    private int age;
    /**
     * Held as an int, so a price needs no parsing when read.
     */
    private int price;

    public String getVsid() {
        return vsid;
    }

    public void setVsid(String vsid) {
        this.vsid = vsid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
