/*
 * Refreshes the stored account by fetching fresh account details for the saved user and copying
 * the balance and status fields back. Both entry points read the saved registration and return
 * quietly when it or its userInfo is missing. Otherwise they send the request with that userId. On
 * a non-null response they update that same registration object and save it along with the full
 * detail. They differ only in what follows the save: one posts a PayStatus event on the default
 * EventBus, the other calls a caller-supplied callback.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.purchase.data.AccountApi;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 刷新用户会员信息
 */
public class AccountRefresher {

    /**
     * Called from the success path only, after the refreshed values have been saved.
     */
    public interface RefreshCallback {
        void onSuccess();
    }

    /**
     * isVip decides whether the posted PayStatus is marked successful and whether a VIP message
     * carrying the expiry is inserted through IRongIMService.
     */
    public static void refreshVipAccount(boolean isVip) {
        RegisterBean user = UserStore.getRegister(AppContextHolder.getContext());
        // Without a stored user there is no userId to query, so nothing is requested and no event
        // is posted.
        if (user == null || user.userInfo == null) {
            return;
        }
        AccountAo accountAo = new AccountAo();
        accountAo.userId = user.userInfo.userId;
        AccountApi.loadAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail loadAccountDetailBean) {
                // A null detail leaves stored data untouched and posts no event. The object saved
                // is the one read before the request, with only gold, vipStatus and payStatus
                // replaced.
                if (loadAccountDetailBean != null) {
                    user.userInfo.gold = loadAccountDetailBean.gold;
                    user.userInfo.vipStatus = loadAccountDetailBean.vipStatus;
                    user.userInfo.payStatus = loadAccountDetailBean.payStatus;
                    UserStore.saveRegister(AppContextHolder.getContext(), user);
                    UserStore.saveAccountDetail(AppContextHolder.getContext(), loadAccountDetailBean);
                    PayStatus payStatus = new PayStatus();
                    if (isVip) {
                        payStatus.success = true;
                        ServiceLocator.getService(IRongIMService.class).inserVipMessage(loadAccountDetailBean.vipExpire);
                    }
                    // Posted for each non-null response whether isVip is true or not; success is
                    // set here only on the isVip path.
                    EventBus.getDefault().post(payStatus);
                }
            }
        });
    }

    public static void refreshAccount(RefreshCallback listener) {
        RegisterBean user = UserStore.getRegister(AppContextHolder.getContext());
        if (user == null || user.userInfo == null) {
            return;
        }
        AccountAo accountAo = new AccountAo();
        accountAo.userId = user.userInfo.userId;
        AccountApi.loadAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail loadAccountDetailBean) {
                if (loadAccountDetailBean != null) {
                    user.userInfo.gold = loadAccountDetailBean.gold;
                    user.userInfo.vipStatus = loadAccountDetailBean.vipStatus;
                    user.userInfo.payStatus = loadAccountDetailBean.payStatus;
                    UserStore.saveRegister(AppContextHolder.getContext(), user);
                    UserStore.saveAccountDetail(AppContextHolder.getContext(), loadAccountDetailBean);
                    // A null listener is allowed; the refresh and save still run.
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }
            }
        });
    }

}
