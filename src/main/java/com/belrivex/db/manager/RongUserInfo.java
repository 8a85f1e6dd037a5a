/*
 * Holds one stored user profile row, with a Long key that is null until the row is inserted.
 */
package com.belrivex.db.manager;

/**
 * One row of RONG_USER_INFO: the avatar and nickname stored for an IM user (see RongUserInfoManager).
 */
public class RongUserInfo {
    private Long id;
    /**
     * DBServiceImp.queryUserInfo copies this into UserInfo.vsId.
     */
    private String vsId;
    private String headImg;
    private String nickName;

    /**
     * headImg comes before nickName here, the reverse of DBServiceImp.insertRongUserInfo's
     * parameters; passing them positionally in that order would swap avatar and name.
     */
    public RongUserInfo(Long id, String vsId, String headImg, String nickName) {
        this.id = id;
        this.vsId = vsId;
        this.headImg = headImg;
        this.nickName = nickName;
    }

    public RongUserInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVsId() {
        return this.vsId;
    }

    public void setVsId(String vsId) {
        this.vsId = vsId;
    }

    public String getHeadImg() {
        return this.headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
