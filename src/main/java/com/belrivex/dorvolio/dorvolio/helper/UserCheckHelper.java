/*
 * Runs a one-time user check against the server and, for users who are not paused, a one-time
 * pay-switch query. checkBlackUser treats an empty UserSessionState.currentRoomId as the sign that
 * no check has succeeded yet: it then sends the registered user id and the stored device id,
 * records the result in isMatchPaused and logs an event. Later calls skip the request and go
 * straight to checkPaySwitch when the user is not paused. checkPaySwitch proceeds only while
 * AppInitializer.IS_MAIN_PROCESS is true and, when the service reports paySwitch 1, reports an
 * app-open event for the user.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.text.TextUtils;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.AppInitializer;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.UserCheckBean;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioAppEventInformAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.Map;

public class UserCheckHelper {

    public static void checkBlackUser() {
        if (TextUtils.isEmpty(UserSessionState.currentRoomId)) {
            //这个是第一次启动应用调用黑名单接口
            UserBaseAo userBaseAo = new UserBaseAo();
            userBaseAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
            userBaseAo.device = String.valueOf(PrefUtils.getValue(AppContextHolder.getContext(), "device_id", ""));
            HomeRequests.checkUser(userBaseAo, new RetrofitCallback<UserCheckBean>() {
                @Override
                public void onSuccess(UserCheckBean userCheckBean) {
                    // Only this success path sets the marker, so a failed request leaves it empty
                    // and a later call sends the check again.
                    UserSessionState.currentRoomId = "ok";
                    if (userCheckBean == null) {
                        //是否是黑名单数据
                        EventTracker.getInstance().trackEvent("Dorvolio_IsBlackUser", null);
                        // A null response is logged as a black user but leaves matching unpaused
                        // and skips the pay check for now; the next call then reaches
                        // checkPaySwitch through the else-if branch.
                        UserSessionState.isMatchPaused = false;
                    } else {
                        // A white flag of true means not paused; false pauses matching and no pay
                        // check follows.
                        UserSessionState.isMatchPaused = !userCheckBean.white;
                        if (!UserSessionState.isMatchPaused) {
                            //是否是黑名单数据
                            EventTracker.getInstance().trackEvent("Dorvolio_NotIsBlackUser", null);
                            checkPaySwitch();
                        } else {
                            //是否是黑名单数据
                            EventTracker.getInstance().trackEvent("Dorvolio_IsBlackUser", null);
                        }
                    }
                }
            });
        } else if (!UserSessionState.isMatchPaused) {
            checkPaySwitch();
        }
    }

    private static void checkPaySwitch() {
        if (AppInitializer.IS_MAIN_PROCESS) {
            // Clearing the flag before the request lets only the first call through, even while
            // the reply is still pending, and a failed reply does not set it back.
            AppInitializer.IS_MAIN_PROCESS = false;
            ServiceLocator.getService(IPayService.class).versionAuditSwitch(new RetrofitCallback<Map<String, Integer>>() {
                @Override
                public void onSuccess(Map<String, Integer> map) {
                    if (map != null) {
                        Integer payswitch = map.get("paySwitch");
                        // The null check comes first so that comparing with 1 never unboxes a
                        // missing key.
                        if (payswitch != null && payswitch == 1) {
                            DorvolioAppEventInformAo dorvolioAppEventInformAo = new DorvolioAppEventInformAo();
                            dorvolioAppEventInformAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
                            dorvolioAppEventInformAo.event="user_open_app_process";
                            MineApi.reportAppEvent(dorvolioAppEventInformAo, new RetrofitCallback<Object>() {
                                @Override
                                public void onSuccess(Object o) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    super.onError(code, msg);
                }
            });
        }
    }
}
