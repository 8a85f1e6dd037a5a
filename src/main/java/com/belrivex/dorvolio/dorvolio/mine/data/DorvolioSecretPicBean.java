package com.belrivex.dorvolio.dorvolio.mine.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DorvolioSecretPicBean implements Serializable {

    public String id;

    /**
     * Gson reads either "url" or "address" into this field and writes it back as "url".
     */
    @SerializedName(value = "url", alternate = "address")
    public String url;

    public String videoAddress;

    public String price;

    public String title;

    public int sort;

    /**
     * Starts unlocked (1); isUnlock is true only for exactly 1.
     */
    private int unlock = 1;

    /**
     * isVideo is true only for 1; any other value counts as a picture.
     */
    private int type = 0;

    public DorvolioSecretPicBean() {
    }

    public DorvolioSecretPicBean(String localPath, int sort) {
        url = localPath;
        this.sort = sort;
    }

    public DorvolioSecretPicBean(String localPath) {
        url = localPath;
    }

    public int getUnlock() {
        return unlock;
    }

    public void unLock() {
        unlock = 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isUnlock() {
        return unlock == 1;
    }

    public boolean isVideo() {
        return type == 1;
    }
}
