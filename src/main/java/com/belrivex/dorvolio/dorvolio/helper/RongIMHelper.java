/*
 * Connects the RongIM service for the logged-in user, reusing an IM token cached in preferences
 * under RongImConfig.tokenKey when there is one. Without a cached token, it sends the user's head
 * image, session token, user id and nickname to NetworkApi.requestImToken, caches the returned
 * token, then connects. In both paths the connection is followed by registering the unread-count
 * observer.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.text.TextUtils;

import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.rongim.RongImConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserAo;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserTokenBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dynamicload.framework.context.AppContextHolder;

/**
 * 请求融云 token 并连接
 */
public class RongIMHelper {
    public static void connectRongIM() {
        final RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
        String token = PrefUtils.get(AppContextHolder.getContext(), RongImConfig.tokenKey, "");
        // The cached-token branch never reads registerBean, so it connects even without a stored
        // registration.
        if (TextUtils.isEmpty(token)) {
            IMUserAo imUserAo = new IMUserAo();
            // Without a registration or user info no request can be built, so the method returns
            // and nothing connects.
            if (registerBean == null || registerBean.userInfo == null) {
                return;
            }
            imUserAo.headImg = registerBean.userInfo.headImg;
            imUserAo.token = registerBean.token;
            imUserAo.userId = registerBean.userInfo.userId;
            imUserAo.nickName = registerBean.userInfo.nickname;
            NetworkApi.requestImToken(imUserAo, new RetrofitCallback<IMUserTokenBean>() {
                @Override
                public void onSuccess(IMUserTokenBean imUserTokenBean) {
                    // Only onSuccess is handled here. An empty or missing token is neither cached
                    // nor used, so the user stays disconnected.
                    if (imUserTokenBean != null && !TextUtils.isEmpty(imUserTokenBean.imToken)) {
                        // The token is cached before connecting, so later calls take the
                        // cached-token branch and skip the request.
                        PrefUtils.put(AppContextHolder.getContext(), RongImConfig.tokenKey, imUserTokenBean.imToken);
                        ServiceLocator.getService(IRongIMService.class).connection(imUserTokenBean.imToken);
                        ServiceLocator.getService(IRongIMService.class).addUnReadMessageCountChangedObserver();
                    }
                }
            });
        } else {
            ServiceLocator.getService(IRongIMService.class).connection(token);
            ServiceLocator.getService(IRongIMService.class).addUnReadMessageCountChangedObserver();
        }
    }
}
