/*
 * Sends the profile, album, phone-binding, upload-token and event-report requests. Each public
 * static method packs its payload with wrap, asks RetrofitClient for the Service proxy, and calls
 * the Service method of the same name to get a Flowable of MiddleBaseDataWrapper. It then passes
 * that Flowable and the caller's callback to RetrofitRequest.Builder and calls execute. The class
 * holds no state, so the calls need no order. The generic signatures make the callback's type
 * parameter match, at compile time, what that Service method wraps.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Static entry points for the login, profile, album, secret-picture, phone and event calls. Each
 * wraps the payload in a BusinessAo and runs the matching Service call with the caller's callback,
 * whose type is the one held in that call's MiddleBaseDataWrapper.
 */
public class MineApi {

    /**
     * As in HomeApi, every call posts to "/"; the appId, method and module headers pick the call.
     */
    public interface Service {

        /**
         * login answers with a RegisterBean, the same type that UserStore.getRegister hands back
         * to EditNameActivity.
         */
        @Headers({"appId:v.u.login", "method:login", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<RegisterBean>> login(@Body BusinessAo<UserAo> business);

        @Headers({"appId:v.a.getGoddessDetail", "method:getGoddessDetail", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<DorvolioGoddessDetail>> getGoddessDetail(@Body BusinessAo<DorvolioEditAo> business);

        /**
         * getSecretPics and getAlbums take the same DorvolioEditAo and return lists of the same
         * DorvolioSecretPicBean; only their headers differ.
         */
        @Headers({"appId:v.a.getSecretPics", "method:getSecretPics", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<List<DorvolioSecretPicBean>>> getSecretPics(@Body BusinessAo<DorvolioEditAo> business);

        @Headers({"appId:v.a.getAlbums", "method:getAlbums", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<List<DorvolioSecretPicBean>>> getAlbums(@Body BusinessAo<DorvolioEditAo> business);

        /**
         * editAlbum and editSecretPics likewise share request and reply types, a string-to-string
         * map.
         */
        @Headers({"appId:v.a.editAlbum", "method:editAlbum", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Map<String, String>>> editAlbum(@Body BusinessAo<DorvolioEditAo> business);

        @Headers({"appId:v.a.editSecretPics", "method:editSecretPics", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Map<String, String>>> editSecretPics(@Body BusinessAo<DorvolioEditAo> business);

        /**
         * The reply is typed Object: EditNameActivity ignores it and writes its own edited value
         * into the stored user instead.
         */
        @Headers({"appId:v.u.editUserInfo", "method:editUserInfo", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> editUserInfo(@Body BusinessAo<UserEditAo> business);

        /**
         * updateAnchorInfo replies with the same DorvolioGoddessDetail type as getGoddessDetail.
         */
        @Headers({"appId:v.a.updateAnchorInfo", "method:updateAnchorInfo", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<DorvolioGoddessDetail>> updateAnchorInfo(@Body BusinessAo<UpAnchorInfoAo> business);

        /**
         * sendMessageCode and bindPhone both take a MessageCodeAo.
         */
        @Headers({"appId:v.u.sendMessageCode", "method:sendMessageCode", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> sendMessageCode(@Body BusinessAo<MessageCodeAo> business);

        @Headers({"appId:v.u.bindPhone", "method:bindPhone", "module:user"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> bindPhone(@Body BusinessAo<MessageCodeAo> business);

        /**
         * requestOssToken is the only call here sent to the vivalive-oss module; it takes a
         * DorvolioDateUOssTokenAo and returns a DorvolioOssToken.
         */
        @Headers({"appId:v.oss.requestOssToken", "method:requestOssToken", "module:vivalive-oss"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<DorvolioOssToken>> requestOssToken(@Body BusinessAo<DorvolioDateUOssTokenAo> business);

        /**
         * The Java name reportAppEvent differs from the header method appEventInform. Retrofit
         * puts only the headers into the request, so the Java name can be renamed but the header
         * strings cannot.
         */
        @Headers({"appId:v.ms.appEventInform", "method:appEventInform", "module:vivalive-ms"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> reportAppEvent(@Body BusinessAo<DorvolioAppEventInformAo> business);

        /**
         * reportMatch is the only call here sent to the vivalive-room module; like reportAppEvent,
         * its reply is typed Object.
         */
        @Headers({"appId:v.r.reportMatch", "method:reportMatch", "module:vivalive-room"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<Object>> reportMatch(@Body BusinessAo<DorvolioReportMatchAo> business);

        /**
         * The one batch call: a single request answers with a list of
         * BatchQueryRoleAndStateInfoBean.
         */
        @Headers({"appId:v.a.batchQueryRoleAndStateInfo", "method:batchQueryRoleAndStateInfo", "module:vivalive-anchor"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<List<BatchQueryRoleAndStateInfoBean>>> batchQueryRoleAndStateInfo(@Body BusinessAo<BatchQueryRoleAndStateInfoAo> business);
    }

    /**
     * Called once per request; the class keeps no proxy of its own.
     */
    private static Service getService() {
        return RetrofitClient.createService(Service.class);
    }

    /**
     * Generic, so the BusinessAo's type argument follows the payload: wrap(userAo) gives the
     * BusinessAo<UserAo> that login takes. A null payload is stored as a null business field.
     */
    private static <T> BusinessAo<T> wrap(T business) {
        BusinessAo<T> request = new BusinessAo<>();
        request.business = business;
        return request;
    }

    /**
     * Like every method below, it returns void, and the outcome reaches the caller only through
     * the callback.
     */
    public static void login(UserAo business, RetrofitCallback<RegisterBean> callback) {
        RetrofitRequest.Builder.create(getService().login(wrap(business)), callback).execute();
    }

    public static void getGoddessDetail(DorvolioEditAo business, RetrofitCallback<DorvolioGoddessDetail> callback) {
        RetrofitRequest.Builder.create(getService().getGoddessDetail(wrap(business)), callback).execute();
    }

    public static void getSecretPics(DorvolioEditAo business, RetrofitCallback<List<DorvolioSecretPicBean>> callback) {
        RetrofitRequest.Builder.create(getService().getSecretPics(wrap(business)), callback).execute();
    }

    public static void getAlbums(DorvolioEditAo business, RetrofitCallback<List<DorvolioSecretPicBean>> callback) {
        RetrofitRequest.Builder.create(getService().getAlbums(wrap(business)), callback).execute();
    }

    public static void editAlbum(DorvolioEditAo business, RetrofitCallback<Map<String, String>> callback) {
        RetrofitRequest.Builder.create(getService().editAlbum(wrap(business)), callback).execute();
    }

    public static void editSecretPics(DorvolioEditAo business, RetrofitCallback<Map<String, String>> callback) {
        RetrofitRequest.Builder.create(getService().editSecretPics(wrap(business)), callback).execute();
    }

    public static void editUserInfo(UserEditAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().editUserInfo(wrap(business)), callback).execute();
    }

    public static void updateAnchorInfo(UpAnchorInfoAo business, RetrofitCallback<DorvolioGoddessDetail> callback) {
        RetrofitRequest.Builder.create(getService().updateAnchorInfo(wrap(business)), callback).execute();
    }

    public static void sendMessageCode(MessageCodeAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().sendMessageCode(wrap(business)), callback).execute();
    }

    public static void bindPhone(MessageCodeAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().bindPhone(wrap(business)), callback).execute();
    }

    public static void requestOssToken(DorvolioDateUOssTokenAo business, RetrofitCallback<DorvolioOssToken> callback) {
        RetrofitRequest.Builder.create(getService().requestOssToken(wrap(business)), callback).execute();
    }

    public static void reportAppEvent(DorvolioAppEventInformAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().reportAppEvent(wrap(business)), callback).execute();
    }

    public static void reportMatch(DorvolioReportMatchAo business, RetrofitCallback<Object> callback) {
        RetrofitRequest.Builder.create(getService().reportMatch(wrap(business)), callback).execute();
    }

    public static void batchQueryRoleAndStateInfo(BatchQueryRoleAndStateInfoAo business, RetrofitCallback<List<BatchQueryRoleAndStateInfoBean>> callback) {
        RetrofitRequest.Builder.create(getService().batchQueryRoleAndStateInfo(wrap(business)), callback).execute();
    }
}
