/*
 * Wraps each payment backend call in a static method. The caller's request object goes into the
 * business field of a new BusinessAo envelope, the matching PayService method turns it into a
 * Flowable, and BaseProxy.RequestBuilder binds that Flowable to the caller's RetrofitCallback and
 * starts it. Results arrive only through the callback, and no method keeps state between calls.
 * The two store-check methods instead build a signed GoogleCheckAo from loose arguments, and
 * queryAuditSwitch fills in the current user's id itself.
 */
package com.dorvolio.pay;

import android.util.Log;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserStore;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.BaseProxy;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.dorvolio.pay.requestAo.ConfigAo;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.requestAo.GoogleCheckAo;
import com.dorvolio.pay.requestAo.OrderStatusAo;
import com.dorvolio.pay.requestAo.PayProductAo;
import com.dorvolio.pay.requestAo.PayWayAo;
import com.dorvolio.pay.requestAo.UpiCallbackAo;
import com.dorvolio.pay.requestAo.UserInfoBankcardParamAo;
import com.dorvolio.pay.response.Order;
import com.dorvolio.pay.response.PayWayResponse;
import com.dorvolio.pay.response.QueryPayConfigExtBean;
import com.dorvolio.pay.response.SelectPanInfoBean;

import java.util.List;
import java.util.Map;

public class PayApi extends BaseProxy {

    /**
     * Asks RetrofitClient for a PayService on every call; this class holds no service instance.
     */
    private static PayService api() {
        return RetrofitClient.createService(PayService.class);
    }

    public static void queryProductList(PayProductAo ao, RetrofitCallback<List<LiveProductItem>> callback) {
        BusinessAo<PayProductAo> businessAo = new BusinessAo<>();
        businessAo.business = ao;
        BaseProxy.RequestBuilder.build(api().queryProducts(businessAo), callback).execute();
    }

    /**
     * Checks a one-time store purchase. PayManager2 passes the purchase's package name, its JSON
     * payload, its first SKU and its purchase token. So receipt_data carries the token, and pay
     * carries the payload, which lands in the extra field.
     */
    public static void checkGoogleInApp(
            String packageName,
            String pay, String payProductId, String receipt_data, RetrofitCallback<Object> callback) {
        GoogleCheckAo venusCheckGoogleAo = new GoogleCheckAo();
        venusCheckGoogleAo.payProductId = payProductId;
        venusCheckGoogleAo.receipt = receipt_data;
        venusCheckGoogleAo.extra = pay;
        venusCheckGoogleAo.packageName = packageName;
        // The signature is the MD5 of appId, receipt, product id, payload and a fixed suffix,
        // joined in that order with no separators. For example, appId "a", receipt "t", product
        // "p" and payload "{}" hash the string "atp{}google-pay". Reordering or dropping any part
        // gives a different digest.
        venusCheckGoogleAo.sign = MD5.md5(AppConfig.getAppId() +
                receipt_data +
                payProductId +
                pay + "google-pay");
        BusinessAo<GoogleCheckAo> businessAo = new BusinessAo<>();
        businessAo.business = venusCheckGoogleAo;
        Log.e("OkHttpResult","payCheckGoogle  " + new Gson().toJson(venusCheckGoogleAo));
        BaseProxy.RequestBuilder.build(api().checkGoogleInAppOrder(businessAo), callback).execute();
    }

    /**
     * Subscription counterpart of checkGoogleInApp: the subscription id and token go into
     * subscriptionId and payToken instead of payProductId and receipt.
     */
    public static void checkGoogleSubscription(
            String packageName,
            String pay, String subId, String payToken, RetrofitCallback<Object> callback) {
        GoogleCheckAo venusCheckGoogleAo = new GoogleCheckAo();
        venusCheckGoogleAo.subscriptionId = subId;
        venusCheckGoogleAo.payToken = payToken;
        venusCheckGoogleAo.extra = pay;
        venusCheckGoogleAo.packageName = packageName;
        // Same digest layout as the in-app check, with the token in the receipt slot and the
        // subscription id in the product slot.
        venusCheckGoogleAo.sign = MD5.md5(AppConfig.getAppId() +
                payToken +
                subId +
                pay + "google-pay");
        BusinessAo<GoogleCheckAo> businessAo = new BusinessAo<>();
        businessAo.business = venusCheckGoogleAo;

        BaseProxy.RequestBuilder.build(api().checkGoogleSubscriptionOrder(businessAo), callback).execute();
    }

    public static void queryAuditSwitch(RetrofitCallback<Map<String, Integer>> callback) {
        BusinessAo<ConfigAo> businessAo = new BusinessAo<>();
        ConfigAo configAo = new ConfigAo();
        // The user id is read from the stored registration when the call is made. If the
        // registration or its userInfo is null, a NullPointerException is thrown here, before any
        // request is made.
        configAo.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        businessAo.business = configAo;
        BaseProxy.RequestBuilder.build(api().queryAuditSwitch(businessAo), callback).execute();
    }

    /**
     * Unlike the store checks, the caller fills the order request completely; it is passed through
     * unchanged.
     */
    public static void createOrder(CreateOrderNewAo createOrderNewAo, RetrofitCallback<Order> callback) {
        BusinessAo<CreateOrderNewAo> businessAo = new BusinessAo<>();
        businessAo.business = createOrderNewAo;
        BaseProxy.RequestBuilder.build(api().createOrder(businessAo), callback).execute();
    }

    public static void queryPayWays(PayWayAo wayAo, RetrofitCallback<List<PayWayResponse>> callback) {
        BusinessAo<PayWayAo> businessAo = new BusinessAo<>();
        businessAo.business = wayAo;
        BaseProxy.RequestBuilder.build(api().queryPayWays(businessAo), callback).execute();
    }

    public static void insertUpdateBankcard(UserInfoBankcardParamAo bankcardParamAo, RetrofitCallback<Object> callback) {
        BusinessAo<UserInfoBankcardParamAo> businessAo = new BusinessAo<>();
        businessAo.business = bankcardParamAo;
        BaseProxy.RequestBuilder.build(api().insertUpdateBankcard(businessAo), callback).execute();
    }

    public static void selectBankcard(UserInfoBankcardParamAo bankcardParamAo, RetrofitCallback<SelectPanInfoBean> callback) {
        BusinessAo<UserInfoBankcardParamAo> businessAo = new BusinessAo<>();
        businessAo.business = bankcardParamAo;
        BaseProxy.RequestBuilder.build(api().selectBankcard(businessAo), callback).execute();
    }

    public static void queryAppPayChannels(UserBaseAo userBaseAo, RetrofitCallback<List<PayWayResponse>> callback) {
        BusinessAo<UserBaseAo> businessAo = new BusinessAo<>();
        businessAo.business = userBaseAo;
        BaseProxy.RequestBuilder.build(api().queryAppPayChannels(businessAo), callback).execute();
    }

    public static void checkThirdOrderStatus(OrderStatusAo orderStatusAo, RetrofitCallback<Object> callback) {
        BusinessAo<OrderStatusAo> businessAo = new BusinessAo<>();
        businessAo.business = orderStatusAo;
        BaseProxy.RequestBuilder.build(api().checkThirdOrderStatus(businessAo), callback).execute();
    }

    public static void sendUpiCallback(UpiCallbackAo upiCallbackAo, RetrofitCallback<Object> callback) {
        BusinessAo<UpiCallbackAo> businessAo = new BusinessAo<>();
        businessAo.business = upiCallbackAo;
        BaseProxy.RequestBuilder.build(api().sendUpiCallback(businessAo), callback).execute();
    }

    public static void queryPayConfigExt(UserBaseAo userBaseAo, RetrofitCallback<QueryPayConfigExtBean> callback) {
        BusinessAo<UserBaseAo> businessAo = new BusinessAo<>();
        businessAo.business = userBaseAo;
        BaseProxy.RequestBuilder.build(api().queryPayConfigExt(businessAo), callback).execute();
    }
}
