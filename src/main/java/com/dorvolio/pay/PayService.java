/*
 * Declares the Retrofit endpoints that PayApi calls. Every method posts its BusinessAo body to the
 * root path, so the three static headers (appId, method and module) are what distinguish one call
 * from another. Each method returns an RxJava Flowable of a MiddleBaseDataWrapper around the
 * expected payload. PayApi hands that Flowable to BaseProxy rather than subscribing itself.
 */
package com.dorvolio.pay;

import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.requestAo.GoogleCheckAo;
import com.dorvolio.pay.requestAo.OrderStatusAo;
import com.dorvolio.pay.requestAo.PayProductAo;
import com.dorvolio.pay.requestAo.PayWayAo;
import com.dorvolio.pay.requestAo.UpiCallbackAo;
import com.dorvolio.pay.response.Order;
import com.dorvolio.pay.response.PayWayResponse;
import com.dorvolio.pay.response.QueryPayConfigExtBean;
import com.dorvolio.pay.response.SelectPanInfoBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface PayService {

    /**
     * Each header is sent as a literal name:value pair; changing any of the three values changes
     * which operation the request names.
     */
    @Headers({"appId:v.ms.moneyConfig",
            "method:query4VcmServer",
            "module:vivalive-ms"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<List<LiveProductItem>>> queryProducts(@Body BusinessAo<PayProductAo> ao);

    /**
     * The in-app and subscription checks share the GoogleCheckAo body and return type and differ
     * only in the appId header. PayApi decides which fields of the body are filled.
     */
    @Headers({"appId:v.video.pay.payRemoteService.payCheckGoogle", "method:init", "module:vivalive-pay"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Object>> checkGoogleInAppOrder(@Body BusinessAo<GoogleCheckAo> venusCheckGoogleAo);


    @Headers({"appId:v.video.pay.payRemoteService.payCheckGoogleSubscribe", "method:init", "module:vivalive-pay"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Object>> checkGoogleSubscriptionOrder(@Body BusinessAo<GoogleCheckAo> venusCheckGoogleAo);

    /**
     * Declared with a raw BusinessAo, so any business object compiles here; PayApi supplies a
     * ConfigAo.
     */
    @Headers({"appId:v.ms.auditSwitch",
            "method:versionAuditSwitch",
            "module:vivalive-ms"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Map<String, Integer>>> queryAuditSwitch(@Body BusinessAo ao);

    @Headers({"appId:v.o.recharge",
            "method:recharge",
            "module:vivalive-order"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Order>> createOrder(@Body BusinessAo<CreateOrderNewAo> ao);

    @Headers({"appId:v.o.queryPayWay",
            "method:queryPayWay",
            "module:vivalive-order"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<List<PayWayResponse>>> queryPayWays(@Body BusinessAo<PayWayAo> ao);

    /**
     * Also a raw BusinessAo; PayApi wraps a UserInfoBankcardParamAo for both bankcard calls, and
     * this one's result is an untyped Object.
     */
    @Headers({"appId:v.u.insertUpdateBankcard",
            "method:insertUpdateBankcard",
            "module:user"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Object>> insertUpdateBankcard(@Body BusinessAo ao);

    @Headers({"appId:v.u.selectBankcard",
            "method:selectBankcard",
            "module:user"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<SelectPanInfoBean>> selectBankcard(@Body BusinessAo ao);

    @Headers({"appId:v.o.queryAppPayChannel",
            "method:queryAppPayChannel",
            "module:vivalive-order"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<List<PayWayResponse>>> queryAppPayChannels(@Body BusinessAo<UserBaseAo> ao);

    @Headers({"appId:v.o.checkThirdOrderStatus",
            "method:checkThirdOrderStatus",
            "module:vivalive-order"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Object>> checkThirdOrderStatus(@Body BusinessAo<OrderStatusAo> ao);

    @Headers({"appId:v.p.upiCallback",
            "method:upiCallback",
            "module:vivalive-pay"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<Object>> sendUpiCallback(@Body BusinessAo<UpiCallbackAo> ao);

    @Headers({"appId:v.o.queryPayConfigExt",
            "method:queryPayConfigExt",
            "module:vivalive-order"})
    @POST("/")
    io.reactivex.Flowable<MiddleBaseDataWrapper<QueryPayConfigExtBean>> queryPayConfigExt(@Body BusinessAo<UserBaseAo> ao);
}
