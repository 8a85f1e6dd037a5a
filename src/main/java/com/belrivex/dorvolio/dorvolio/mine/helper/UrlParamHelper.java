/*
 * Builds a page address that carries the current user's session. It reads the stored registration
 * through the app context and appends the token, user id, app id, a fixed "en" language code and
 * the current time in milliseconds as query parameters.
 */
package com.belrivex.dorvolio.dorvolio.mine.helper;

import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;

public class UrlParamHelper {

    public static String appendUserParams(String url){
        RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean infoBean = registerBean.userInfo;
        // A "?" is always added before the parameters, so the url passed in should not carry a
        // query of its own. Values are appended as they are, without URL encoding, and a null
        // field appears as the text "null". The time value makes calls made a millisecond apart
        // return different strings.
        StringBuffer sb = new StringBuffer(url).append("?")
                .append("token=").append(registerBean.token)
                .append("&userId=").append(infoBean.userId)
                .append("&appId=").append(infoBean.appId)
                .append("&lang=").append("en")
                .append("&time=").append(System.currentTimeMillis());
        return sb.toString();
    }
}
