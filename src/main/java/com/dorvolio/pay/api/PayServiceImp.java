/*
 * Implements IPayService by forwarding most calls to PayManager, PayDialog, PayManager2 and
 * PayApi, so callers outside this package can work through the interface alone. The dialog is
 * shown only from a live Activity. Product and subscription lists come from the PayManager
 * singleton. Two methods build request objects and send them through PayApi: one from a JSON
 * payment result, one from a UPI callback. The UPI path deletes the stored result record for the
 * order once the server reports success. Callbacks typed as Object are cast to RetrofitCallback,
 * so callers must pass that type.
 */
package com.dorvolio.pay.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.dynamicload.framework.app.AppContextHolder;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.db.DBService;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.PayApi;
import com.dorvolio.pay.PayCallback;
import com.dorvolio.pay.PayDialog;
import com.dorvolio.pay.PayManager;
import com.dorvolio.pay.PayManager2;
import com.dorvolio.pay.requestAo.OrderStatusAo;
import com.dorvolio.pay.requestAo.UpiCallbackAo;
import com.dorvolio.pay.response.PayTMBean;

import java.io.Serializable;
import java.util.List;

public class PayServiceImp implements IPayService, Serializable {
    @Override
    public void showPayDialog(Context context, LiveProductItem liveProductItem, int payType, String tractSource, String roomId,
                              String donationCount, int seatNo) {
        // A null context ends the call without showing anything.
        if (context == null) {
            return;
        }
        try {
            //判断context是否可用
            if (!(context instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) context;
            // A destroyed or finishing Activity cannot host a new window, so those are skipped as
            // well.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            // The dialog is built from the product item and seat number.
            PayDialog dialog = new PayDialog(context, liveProductItem, seatNo);
            dialog.show();
            // The session flag is set only after show() returns without throwing.
            UserSessionState.isVideoOn = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void queryPayWay() {
        PayDialog.loadPayWays();
    }

    @Override
    public boolean isPaySwitch() {
        return PayManager.getInstance().isPaySwitchOn();
    }

    @Override
    public void requestGetSkuItems(Context context) {
        PayManager.getInstance().requestGetSkuItems(context);
    }

    @Override
    public List<LiveProductItem> getSubProductItems() {
        return PayManager.getInstance().getSubProductItems();
    }

    @Override
    public void requestGetSubItems(Context context, Object callback) {
        // The untyped callback is cast to RetrofitCallback, so passing any other type throws
        // ClassCastException here and not later.
        PayManager.getInstance().loadSubProductItems(context, (RetrofitCallback)callback );
    }

    @Override
    public void requestGetSkuItems(Context context, Object callback) {
        PayManager.getInstance().loadProductItems(context, (RetrofitCallback)callback );
    }

    @Override
    public List<LiveProductItem> getProductItems() {
        return PayManager.getInstance().getProductItems();
    }

    @Override
    public List getSkuList() {
        return PayManager.getInstance().getSkuList();
    }

    @Override
    public void queryConifig() {
        PayManager.getInstance().queryConifig();
    }


    @Override
    public void checkThirdOrderStatus(String data) {
        // The result stays null when the JSON fails to parse, and the check below treats that the
        // same as a missing bank transaction id.
        PayTMBean result = null;
        try {
            result = JsonUtils.fromJson(data, PayTMBean.class);
        } catch (Exception e) {
        }
        // Without a parsed result carrying a bank transaction id, no status check is sent.
        if (result == null || result.getBANKTXNID() == null){
            return;
        }
        OrderStatusAo ao = new OrderStatusAo();
        // The user id is read from the stored registration, so this needs a registered user whose
        // userInfo is present.
        ao.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
        // The channel is a fixed string, and the order ids and checksum are copied from the parsed
        // result as they are.
        ao.channel = "paytm";
        ao.bizOrderId = result.getORDERID();
        ao.thirdOrderId = result.getTXNID();
        ao.checkSum = result.getCHECKSUMHASH();
        // The server's answer is ignored; this call only asks the server to check the order.
        PayApi.checkThirdOrderStatus(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {

            }
        });
    }

    @Override
    public void addSignBuy() {

        // Both sign calls are made one after the other, and their outcomes are discarded by empty
        // callbacks.
        PayManager2.signInAppPurchases(new PayCallback() {
            @Override
            public void onSuccess(Object data) {

            }
            @Override
            public void onError(Throwable th) {
            }
        });

        PayManager2.signSubscriptions(new PayCallback() {
            @Override
            public void onSuccess(Object data) {
            }
            @Override
            public void onError(Throwable th) {
            }
        });
    }

    @Override
    public void versionAuditSwitch(Object callback) {
        PayApi.queryAuditSwitch((RetrofitCallback)callback );
    }

    @Override
    public void payUpiCallbackTransaction(String orderId, String response , String uipAppName, String uipAppPageName) {
        UpiCallbackAo upiCallbackAo = new UpiCallbackAo();
        upiCallbackAo.orderId = orderId;
        upiCallbackAo.response = response;
        upiCallbackAo.uipAppName = uipAppName;
        upiCallbackAo.uipAppPageName = uipAppPageName;
        // The device's SDK level is sent along with the UPI response.
        upiCallbackAo.androidVersion = Build.VERSION.SDK_INT;
        PayApi.sendUpiCallback(upiCallbackAo,new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The locally saved UPI result for this order is removed only in onSuccess, so a
                // send that never succeeds leaves it stored.
                ServiceLocator.getService(DBService.class).deletePayUpiResultBean(orderId);
            }
        });
    }


}
