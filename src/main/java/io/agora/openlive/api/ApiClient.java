/*
 * Gives the call screens one static place to start gateway requests. Most methods get a LiveApi
 * proxy from RetrofitClient, put the payload in a fresh BusinessAo envelope and pass the resulting
 * Flowable with the caller's callback to RetrofitRequest, then call execute on it. Four methods
 * (getUserInfo, queryLevel, getGoddessDetail, reportAppEvent) skip LiveApi and pass straight
 * through to NetworkApi or MineApi. No state is kept between calls, and results come back only
 * through the callback.
 */
package io.agora.openlive.api;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioAppEventInformAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.dynamicload.framework.context.AppContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;

import io.agora.openlive.data.AppCallBackAo;
import io.agora.openlive.data.CheckBeforeLianMaiResult;
import io.agora.openlive.data.FainLinkAo;
import io.agora.openlive.data.HuntCallRechargeRemindAo;
import io.agora.openlive.data.LinkAo;
import io.agora.openlive.data.LinkPriceBean;
import io.agora.openlive.data.LinkRequestAo;
import io.agora.openlive.data.LinkResult;
import io.agora.openlive.data.MatchAnchorBean;

/**
 * Static entry points for the call screens' gateway calls. Each wraps the payload in a new
 * BusinessAo, picks the LiveApi method and runs it with the caller's callback.
 */
public class ApiClient {

    /**
     * Called once for each request; the proxy is never stored in a field.
     */
    private static LiveApi getApi() {
        return RetrofitClient.createService(LiveApi.class);
    }

    /**
     * The LiveApi methods take this envelope as the request body, not the bare payload, so every
     * LiveApi call goes through here. A null payload is wrapped as it is.
     */
    private static <T> BusinessAo<T> wrap(T business) {
        BusinessAo<T> request = new BusinessAo<>();
        request.business = business;
        return request;
    }

    /**
     * Passes through to NetworkApi without touching ao, so the request's shape is NetworkApi's.
     */
    public static void getUserInfo(VsUserAo ao, RetrofitCallback<UserInfoBean> callback) {
        NetworkApi.queryUserInfo(ao, callback);
    }

    /**
     * Asks whether the current user may call the user with this numeric id now.
     */
    public static void checkBeforeLianMai(String vsId, RetrofitCallback<CheckBeforeLianMaiResult> callback) {
        // Needs a stored registration: if its userInfo is null, this line throws
        // NullPointerException and the callback is never called.
        UserInfoBean myInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        LinkAo ao = new LinkAo();
        ao.userId = myInfo.userId;
        ao.appId = myInfo.appId;
        // Only vsId names the other side here; linkUserId, linkAppId and reason are left null for
        // this check.
        ao.vsId = vsId;
        RetrofitRequest.Builder.create(getApi().checkBeforeLianMai(wrap(ao)), callback).execute();
    }

    /**
     * Another pass-through, this time to NetworkApi's level query.
     */
    public static void queryLevel(QueryLevelAo ao, RetrofitCallback<UserLevelBean> callback) {
        NetworkApi.queryUserLevel(ao, callback);
    }

    public static void getLinkPrice(LinkRequestAo ao, RetrofitCallback<LinkPriceBean> callback) {
        RetrofitRequest.Builder.create(getApi().getLinkPrice(wrap(ao)), callback).execute();
    }

    public static void getGoddessDetail(DorvolioEditAo ao, RetrofitCallback<DorvolioGoddessDetail> callback) {
        MineApi.getGoddessDetail(ao, callback);
    }

    public static void requestMatchAnchor(UserBaseAo ao, RetrofitCallback<MatchAnchorBean> callback) {
        RetrofitRequest.Builder.create(getApi().requestMatchAnchor(wrap(ao)), callback).execute();
    }

    public static void reportAppEvent(DorvolioAppEventInformAo ao, RetrofitCallback<Object> callback) {
        MineApi.reportAppEvent(ao, callback);
    }

    /**
     * Unlike checkBeforeLianMai, the payload goes out exactly as the caller filled it; nothing is
     * added from UserStore.
     */
    public static void fastLink(FainLinkAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().fastLink(wrap(ao)), callback).execute();
    }

    public static void appCallBack(AppCallBackAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().appCallBack(wrap(ao)), callback).execute();
    }

    public static void rechargeRemind(HuntCallRechargeRemindAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().rechargeRemind(wrap(ao)), callback).execute();
    }

    /**
     * requestLink and acceptLink are the only two link calls whose reply is a LinkResult, which
     * carries the channel name and token; the others reply with Object.
     */
    public static void requestLink(LinkAo ao, RetrofitCallback<LinkResult> callback) {
        RetrofitRequest.Builder.create(getApi().requestLink(wrap(ao)), callback).execute();
    }

    public static void acceptLink(LinkAo ao, RetrofitCallback<LinkResult> callback) {
        RetrofitRequest.Builder.create(getApi().acceptLink(wrap(ao)), callback).execute();
    }

    /**
     * The caller sets reason on ao, and it is sent unchanged.
     */
    public static void refuseLink(LinkAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().refuseLink(wrap(ao)), callback).execute();
    }

    public static void cancelLink(LinkAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().cancelLink(wrap(ao)), callback).execute();
    }

    public static void notifyRobotUser(LinkAo ao, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getApi().notifyRobotUser(wrap(ao)), callback).execute();
    }
}
