package com.telritix.metu.metu.mine.data;

import com.telritix.metu.common.user.BaseAo;

public class UserEditAo extends BaseAo {

    public String userId;

    public String nickname;

    public Integer sex;

    public String birthday;

    public String headImg;

    public String extendInfo;

    /**
     * Nulls productId and appKey inherited from BaseAo unless they are set later.
     */
    public UserEditAo(){
        productId = null;
        appKey = null;
    }
}
