/*
 * Sends the user-level, user-profile, IM-token and daily-sign-in requests. Each public method
 * wraps its payload, builds the Flowable from the Service proxy, hands it with the callback to
 * RetrofitRequest.Builder, and calls execute. No state is kept between calls.
 */
package com.belrivex.dorvolio.dorvolio.network;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserLevelBean;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserAo;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserTokenBean;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInBean;
import com.belrivex.dorvolio.dorvolio.network.data.QueryLevelAo;
import com.belrivex.dorvolio.dorvolio.network.data.VsUserAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Static entry points for the level, user info, IM token and daily sign-in calls, in the style of
 * HomeRequests: the payload goes into a BusinessAo and the Service call runs with the callback.
 */
public class NetworkApi {

    /**
     * Every call posts to "/"; the appId, method and module headers pick the call.
     */
    public interface Service {

        /**
         * Some Java names differ from the header names: queryUserLevel sends queryLevel,
         * queryUserInfo sends getUserInfo and requestImToken sends getImToken. Only the headers
         * reach the request, so renaming a Java method is harmless but changing a header string is
         * not.
         */
        @Headers({"appId:v.u.queryLevel", "method:queryLevel", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<UserLevelBean>> queryUserLevel(@Body BusinessAo<QueryLevelAo> business);

        @Headers({"appId:v.u.getUserInfo", "method:getUserInfo", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<UserInfoBean>> queryUserInfo(@Body BusinessAo<VsUserAo> business);

        @Headers({"appId:v.u.getImToken", "method:getImToken", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<IMUserTokenBean>> requestImToken(@Body BusinessAo<IMUserAo> business);

        /**
         * queryDailySignIn and dailySignIn take the same QueryDailySignInAo, whose activityType
         * chooses the activity. Only the query returns state, as a QueryDailySignInBean.
         */
        @Headers({"appId:v.acti.queryDailySignIn", "method:queryDailySignIn", "module:vivalive-activity"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<QueryDailySignInBean>> queryDailySignIn(@Body BusinessAo<QueryDailySignInAo> business);

        @Headers({"appId:v.acti.dailySignIn", "method:dailySignIn", "module:vivalive-activity"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> dailySignIn(@Body BusinessAo<QueryDailySignInAo> business);
    }

    private static Service getService() {
        return RetrofitClient.createService(Service.class);
    }

    /**
     * Same helper as in MineApi: the type argument follows the payload, so wrap(vsUserAo) gives
     * the BusinessAo<VsUserAo> that queryUserInfo takes.
     */
    private static <T> BusinessAo<T> wrap(T business) {
        BusinessAo<T> request = new BusinessAo<>();
        request.business = business;
        return request;
    }

    public static void queryUserLevel(QueryLevelAo business, RetrofitCallback<UserLevelBean> callback) {
        RetrofitRequest.Builder.create(getService().queryUserLevel(wrap(business)), callback).execute();
    }

    /**
     * Looks the user up by the vsId string and replies with a UserInfoBean, the type held in the
     * stored RegisterBean's userInfo.
     */
    public static void queryUserInfo(VsUserAo business, RetrofitCallback<UserInfoBean> callback) {
        RetrofitRequest.Builder.create(getService().queryUserInfo(wrap(business)), callback).execute();
    }

    public static void requestImToken(IMUserAo business, RetrofitCallback<IMUserTokenBean> callback) {
        RetrofitRequest.Builder.create(getService().requestImToken(wrap(business)), callback).execute();
    }

    public static void queryDailySignIn(QueryDailySignInAo business, RetrofitCallback<QueryDailySignInBean> callback) {
        RetrofitRequest.Builder.create(getService().queryDailySignIn(wrap(business)), callback).execute();
    }

    /**
     * The reply is typed Object, so the new days and flag values are available only through
     * another queryDailySignIn.
     */
    public static void dailySignIn(QueryDailySignInAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().dailySignIn(wrap(business)), callback).execute();
    }
}
