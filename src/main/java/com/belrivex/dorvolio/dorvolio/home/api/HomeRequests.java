/*
 * Wraps each HomeApi endpoint in a static helper so callers pass a payload and a RetrofitCallback
 * without touching Retrofit or RxJava types. Every helper follows one pattern: put the payload (or
 * one built from the arguments) into a new BusinessAo as its business field, get the service from
 * getHomeApi, call the matching HomeApi method to obtain a Flowable, and hand that Flowable and
 * the callback to RetrofitRequest.Builder before calling execute. The helpers return void, so
 * results and failures reach the caller only through the callback. No state is kept between calls;
 * each call builds its own request object.
 */
package com.belrivex.dorvolio.dorvolio.home.api;

import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.dorvolio.home.data.ABBean;
import com.belrivex.dorvolio.dorvolio.home.data.FeedbackAo;
import com.belrivex.dorvolio.dorvolio.home.data.FindSweetiesBean;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserAo;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserOnlineStatusAo;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.home.data.QueryMatchCardNumBean;
import com.belrivex.dorvolio.dorvolio.home.data.QueryRandomInfoBean;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.home.data.UserCheckBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioImageBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioMemberAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomDataWrapper;
import com.belrivex.dorvolio.dorvolio.network.data.AnchorAppraisalAo;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigBean;
import com.belrivex.dorvolio.dorvolio.purchase.data.TabBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;

import java.util.List;

/**
 * Only static members and no fields, so concurrent callers share nothing here except the service
 * lookup.
 */
public class HomeRequests {
    /**
     * Called once per helper invocation, so the HomeApi proxy is fetched at request time rather
     * than held in a field; whether instances are reused depends on RetrofitClient.createService.
     */
    private static HomeApi getHomeApi() {
        return RetrofitClient.createService(HomeApi.class);
    }

    /**
     * The callback is typed on the list inside MiddleBaseDataWrapper, not on the wrapper that
     * getBannerList declares; the same pairing of callback type to wrapped payload type holds for
     * every helper below.
     */
    public static void loadBannerList(final DorvolioBannerAo business, RetrofitCallback<List<DorvolioBannerInfo>> callback) {
        BusinessAo<DorvolioBannerAo> request = new BusinessAo<>();
        // The argument is stored as-is with no null check or copy, so a null business goes into
        // the wrapper unchanged and later edits by the caller to the same object are visible to
        // it.
        request.business = business;
        // Retrofit's Flowable does not make the HTTP call until it is subscribed, so calling
        // getBannerList alone sends nothing; the request proceeds only through the builder chain
        // ending in execute.
        RetrofitRequest.Builder.create(getHomeApi().getBannerList(request), callback)
                .execute();
    }

    public static void loadRecommendAngles(final DorvolioMemberAo business, RetrofitCallback<List<DorvolioImageBean>> callback) {
        BusinessAo<DorvolioMemberAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().recommendAngle(request), callback).execute();
    }

    public static void loadBestMatchAngle(final DorvolioMemberAo business, RetrofitCallback<DorvolioRoomBean> callback) {
        BusinessAo<DorvolioMemberAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().bestMatchAngle(request), callback)
                .execute();
    }

    /**
     * Takes no payload argument because the ConfigAo is built here, so every call sends the same
     * fixed query to queryConfig.
     */
    public static void loadConfigList(RetrofitCallback<List<ConfigBean<String>>> callback) {
        ConfigAo config = new ConfigAo();
        // biz is the only field assigned; any other ConfigAo fields keep whatever defaults
        // ConfigAo gives them.
        config.biz = 0;
        BusinessAo<ConfigAo> request = new BusinessAo<>();
        request.business = config;
        RetrofitRequest.Builder.create(getHomeApi().queryConfig(request), callback)
                .execute();
    }

    /**
     * The callback is typed Object because createFeedback declares an untyped payload; the same
     * holds for submitAnchorAppraisal and queryUserRandomRight, so callers must cast the result or
     * ignore it.
     */
    public static void submitFeedback(FeedbackAo business, RetrofitCallback<Object> callback) {
        BusinessAo<FeedbackAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().createFeedback(request), callback)
                .execute();
    }

    /**
     * Reuses ConfigAo, the same payload type as loadConfigList, but fills uId instead of biz, so
     * the two requests share a body shape and differ in which field is set.
     */
    public static void loadAbTestVersion(final String uId, RetrofitCallback<ABBean> callback) {
        ConfigAo config = new ConfigAo();
        config.uId = uId;
        BusinessAo<ConfigAo> request = new BusinessAo<>();
        request.business = config;
        RetrofitRequest.Builder.create(getHomeApi().queryAbTestVersion(request), callback)
                .execute();
    }

    /**
     * Builds the AccountAo from a bare user id so callers need not construct the payload; userId
     * is the only field set.
     */
    public static void loadPageStyle(String userId, RetrofitCallback<List<TabBean>> callback) {
        AccountAo Account = new AccountAo();
        Account.userId = userId;
        BusinessAo<AccountAo> request = new BusinessAo<>();
        request.business = Account;
        RetrofitRequest.Builder.create(getHomeApi().getPageStyle(request), callback)
                .execute();
    }

    public static void submitAnchorAppraisal(final AnchorAppraisalAo business, RetrofitCallback<Object> callback) {
        BusinessAo<AnchorAppraisalAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().anchorAppraisal(request), callback)
                .execute();
    }

    /**
     * checkUser, queryUserRandomRight, loadStatusList, loadStarList, loadCpList, loadMatchCardNum
     * and loadRandomInfo all send a UserBaseAo payload; they differ only in the HomeApi method
     * called and the callback's result type.
     */
    public static void checkUser(final UserBaseAo business, RetrofitCallback<UserCheckBean> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().userCheck(request), callback)
                .execute();
    }

    public static void queryUserRandomRight(final UserBaseAo business, RetrofitCallback<Object> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryUserRandomRight(request), callback)
                .execute();
    }

    /**
     * Unlike loadStarList, this room list arrives nested inside a DorvolioRoomDataWrapper rather
     * than as a bare list.
     */
    public static void loadAngleListNew(final DorvolioMemberAo business, RetrofitCallback<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>> callback) {
        // getAngleListNew nests DorvolioRoomDataWrapper inside MiddleBaseDataWrapper, so the
        // callback receives the inner DorvolioRoomDataWrapper and must read the room list out of
        // it.
        BusinessAo<DorvolioMemberAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().getAngleListNew(request), callback)
                .execute();
    }

    public static void loadStatusList(final UserBaseAo business, RetrofitCallback<List<QueryStatusListBean>> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryStatusList(request), callback)
                .execute();
    }

    public static void loadStarList(final UserBaseAo business, RetrofitCallback<List<DorvolioRoomBean>> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryStarList(request), callback)
                .execute();
    }

    public static void loadCpList(final UserBaseAo business, RetrofitCallback<List<FindSweetiesBean>> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryCpList(request), callback)
                .execute();
    }

    public static void loadMatchCardNum(final UserBaseAo business, RetrofitCallback<QueryMatchCardNumBean> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryMatchCardNum(request), callback)
                .execute();
    }

    /**
     * Unlike most helpers here, the payload is a QueryDailySignInAo rather than a UserBaseAo, and
     * the result is a single JoinActivityCardBeanExtra rather than a list.
     */
    public static void joinActivity(final QueryDailySignInAo business, RetrofitCallback<JoinActivityCardBeanExtra> callback) {
        BusinessAo<QueryDailySignInAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().joinActivity(request), callback)
                .execute();
    }

    public static void loadRandomInfo(final UserBaseAo business, RetrofitCallback<QueryRandomInfoBean> callback) {
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().queryRandomInfo(request), callback)
                .execute();
    }

    /**
     * The payload is a GetUserOnlineStatusAo, but the result is a list of GetUserAo values, so the
     * callback receives a list of entries rather than a single status.
     */
    public static void loadUserOnlineStatus(final GetUserOnlineStatusAo business, RetrofitCallback<List<GetUserAo>> callback) {
        BusinessAo<GetUserOnlineStatusAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(getHomeApi().getUserOnlineStatus(request), callback)
                .execute();
    }
}
