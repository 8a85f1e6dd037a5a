/*
 * Declares the Retrofit interface that ApiClient calls. Each of its eleven methods sends a
 * BusinessAo body and returns a Flowable of MiddleBaseDataWrapper around its reply type; with
 * Retrofit's RxJava adapter, nothing is sent until that Flowable is subscribed to. The appId
 * header is the module prefix followed by the method name: v.l. for vivalive-link and v.r. for
 * vivalive-room. The method header repeats that name.
 */
package io.agora.openlive.api;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.agora.openlive.data.AppCallBackAo;
import io.agora.openlive.data.CheckBeforeLianMaiResult;
import io.agora.openlive.data.FainLinkAo;
import io.agora.openlive.data.HuntCallRechargeRemindAo;
import io.agora.openlive.data.LinkAo;
import io.agora.openlive.data.LinkPriceBean;
import io.agora.openlive.data.LinkRequestAo;
import io.agora.openlive.data.LinkResult;
import io.agora.openlive.data.MatchAnchorBean;
import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Gateway calls of the call screens. Every method posts to "/", so the appId, method and module
 * headers alone tell the calls apart.
 */
public interface LiveApi {


    /**
     * When a call is added, change all three headers together; the body type is the only other
     * thing that differs between entries.
     */
    @Headers({"appId:v.l.checkBeforeLianMai", "method:checkBeforeLianMai", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<CheckBeforeLianMaiResult>> checkBeforeLianMai(@Body BusinessAo<LinkAo> business);


    @Headers({"appId:v.l.getLinkPrice", "method:getLinkPrice", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<LinkPriceBean>> getLinkPrice(@Body BusinessAo<LinkRequestAo> business);


    /**
     * The only call in the room module, which is why it has the v.r. prefix, vivalive-room and a
     * plain UserBaseAo body.
     */
    @Headers({"appId:v.r.requestMatchAnchor", "method:requestMatchAnchor", "module:vivalive-room"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<MatchAnchorBean>> requestMatchAnchor(@Body BusinessAo<UserBaseAo> business);


    @Headers({"appId:v.l.fastLink", "method:fastLink", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> fastLink(@Body BusinessAo<FainLinkAo> business);

    @Headers({"appId:v.l.appCallBack", "method:appCallBack", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> appCallBack(@Body BusinessAo<AppCallBackAo> business);

    @Headers({"appId:v.l.rechargeRemind", "method:rechargeRemind", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> rechargeRemind(@Body BusinessAo<HuntCallRechargeRemindAo> business);

    @Headers({"appId:v.l.requestLink", "method:requestLink", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<LinkResult>> requestLink(@Body BusinessAo<LinkAo> business);

    @Headers({"appId:v.l.acceptLink", "method:acceptLink", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<LinkResult>> acceptLink(@Body BusinessAo<LinkAo> business);

    @Headers({"appId:v.l.refuseLink", "method:refuseLink", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> refuseLink(@Body BusinessAo<LinkAo> business);

    @Headers({"appId:v.l.cancelLink", "method:cancelLink", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> cancelLink(@Body BusinessAo<LinkAo> business);

    /**
     * Like refuseLink and cancelLink, it takes a LinkAo and replies with an untyped Object
     * payload.
     */
    @Headers({"appId:v.l.notifyRobotUser", "method:notifyRobotUser", "module:vivalive-link"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<Object>> notifyRobotUser(@Body BusinessAo<LinkAo> business);
}
