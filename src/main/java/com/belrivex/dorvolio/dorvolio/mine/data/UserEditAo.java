/*
 * Field holder extending BaseAo for profile fields such as nickname, sex, birthday and headImg;
 * its constructor sets the inherited productId and appKey to null.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BaseAo;

public class UserEditAo extends BaseAo {

    public String userId;

    public String nickname;

    public Integer sex;

    public String birthday;

    public String headImg;

    public String extendInfo;

    public String lang;

    public UserEditAo(){
        productId = null;
        appKey = null;
    }
}
