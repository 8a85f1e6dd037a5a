/*
 * Reconciles purchases held by the local billing client with the payment backend. The two public
 * sign methods query the client's purchases of one type and handle each one in PURCHASED state.
 * For each, they build a JSON payload of order id, app id and user id, then send it with the
 * purchase token through PayApi. One-time items are consumed and subscriptions acknowledged once
 * the server accepts them. getCurrentId and getOldOrderInfo read the same subscription list
 * without any network call, picking the first purchased and acknowledged entry. Every public
 * method needs GooglePayManager to already hold a BillingClient; with none, each returns early.
 */
package com.dorvolio.pay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.billing.GooglePayManager;
import com.dorvolio.pay.requestAo.PayloadBean;
import com.dorvolio.pay.response.GPTokenAndOrderId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PayManager2 {
    private static void signInAppPurchase(Purchase purchase, PayCallback callback) {
        Log.e("OkHttpResult",new Gson().toJson(purchase));
        String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

        String appId = AppConfig.getAppId();
        PayloadBean payloadBean = new PayloadBean();
        payloadBean.orderId = obfuscatedProfileId;
        payloadBean.appId = appId;
        // Dereferences the stored registration and its userInfo directly; if either is null this
        // throws before any event or request.
        payloadBean.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;

        String payload = new Gson().toJson(payloadBean);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", purchase.getPurchaseToken());
        hashMap.put("payload", payload);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_PaySuccess_bean1", hashMap);
        // Only the first SKU of the purchase is sent, and the purchase token serves as the receipt
        // argument.
        PayApi.checkGoogleInApp(purchase.getPackageName(),payload,purchase.getSkus().get(0), purchase.getPurchaseToken(), new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("token", purchase.getPurchaseToken());
                hashMap1.put("paylod", payload);
                hashMap1.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignSuccess_bean_Our", hashMap1);
                // Consumption happens only after the server accepts the check. A purchase whose
                // check fails stays owned and unconsumed, so queryPurchases returns it again on
                // the next signInAppPurchases call.
                GooglePayManager.getInstance().consumePurchases(Arrays.asList(purchase));
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // on this server error code the purchase is consumed all the same
                if (code == 30170004) {
                    GooglePayManager.getInstance().consumePurchases(Arrays.asList(purchase));
                }
                HashMap<String, String> hashMap12 = new HashMap<>();
                hashMap12.put("token", purchase.getPurchaseToken());
                hashMap12.put("error", message);
                hashMap12.put("paylod", payload);
                hashMap12.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignFali_bean_Our", hashMap12);
                if (callback != null) {
                    // The server's numeric code is dropped; the PayCallback sees only a Throwable
                    // carrying the message.
                    callback.onError(new Throwable(message));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // A transport failure only records an event: unlike onError, it neither consumes
                // the purchase nor calls the PayCallback.
                super.onException(throwable);
                HashMap<String, String> hashMap13 = new HashMap<>();
                hashMap13.put("token", purchase.getPurchaseToken());
                hashMap13.put("error", throwable.getMessage());
                hashMap13.put("paylod", payload);
                hashMap13.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignFali_bean_Our", hashMap13);
            }
        });
    }


    /**
     * Each qualifying purchase starts its own request, so callback may be called once per
     * purchase, in whatever order responses arrive. It may also never be called, if nothing
     * qualifies.
     */
    public static void signInAppPurchases(PayCallback callback) {
        final BillingClient billingClient = GooglePayManager.getInstance().getBillingClient();
        // Without a billing client nothing is signed in this call. It only asks IPayService to
        // request SKU items, so the caller must invoke this method again later to sign anything.
        if (billingClient == null) {
            IPayService iPayService = ServiceLocator.getService(IPayService.class);
            iPayService.requestGetSkuItems(AppContextHolder.getContext());
            return;
        }
        // queryPurchases returns its result directly, with no listener, so the loop below runs on
        // the calling thread.
        Purchase.PurchasesResult inAppResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> inAppPurchaseList = inAppResult.getPurchasesList();
        Logger.logWithTag("PayManager","InApphadBuyneedSign  " + new Gson().toJson(inAppPurchaseList));
        if (inAppPurchaseList != null && inAppPurchaseList.size() > 0) {
            for (int i = 0; i < inAppPurchaseList.size(); i++) {
                Purchase purchase = inAppPurchaseList.get(i);

                // Pending and unspecified purchases are skipped; only a later call that finds them
                // purchased will sign them.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    signInAppPurchase(purchase, callback);
                }
            }
        }
    }

    /**
     * Subscription counterpart of signInAppPurchases. With no billing client it returns silently
     * and, unlike the in-app path, triggers no SKU request.
     */
    public static void signSubscriptions(PayCallback callback) {
        BillingClient billingClient = GooglePayManager.getInstance().getBillingClient();
        if (billingClient == null) {
            return;
        }

        Purchase.PurchasesResult subscritptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        
        List<Purchase> subscritptionPurchaseList = subscritptionResult.getPurchasesList();
        Logger.logWithTag("PayManager","queryPurchaseSubConsume  " + (subscritptionPurchaseList == null ? 0 : subscritptionPurchaseList.size()));
        if (subscritptionPurchaseList != null && subscritptionPurchaseList.size() > 0) {
            for (int i = 0; i < subscritptionPurchaseList.size(); i++) {
                Purchase purchase = subscritptionPurchaseList.get(i);
                Logger.logWithTag("PayManager","purchase isAcknowledged " + purchase.isAcknowledged() + " getPurchaseState " + purchase.getPurchaseState() + " " + (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED));

                // There is no isAcknowledged filter here, so already acknowledged subscriptions in
                // PURCHASED state are sent for signing as well.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    signSubscriptionPurchase(purchase, callback);
                }
            }
        }
    }
    /**
     * Returns the first SKU of the first subscription that is both purchased and acknowledged. It
     * returns an empty string when there is no client or no such entry. For example, with [pending
     * A, purchased-unacknowledged B, purchased-acknowledged C] it returns C's first SKU.
     */
    public static String getCurrentId() {
        BillingClient billingClient = GooglePayManager.getInstance().getBillingClient();
        if (billingClient == null) {
            return "";
        }
        Purchase.PurchasesResult subscritptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> subscritptionPurchaseList = subscritptionResult.getPurchasesList();
        if (subscritptionPurchaseList != null && subscritptionPurchaseList.size() > 0) {
            for (int i = 0; i < subscritptionPurchaseList.size(); i++) {
                Purchase purchase = subscritptionPurchaseList.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if(purchase.isAcknowledged()){
                        return purchase.getSkus().get(0);
                    }
                }
            }
        }
        return "";
    }

    public static GPTokenAndOrderId getOldOrderInfo() {
        BillingClient billingClient = GooglePayManager.getInstance().getBillingClient();
        if (billingClient == null) {
            return null;
        }
        Purchase.PurchasesResult subscritptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> subscritptionPurchaseList = subscritptionResult.getPurchasesList();
        if (subscritptionPurchaseList != null && subscritptionPurchaseList.size() > 0) {
            for (int i = 0; i < subscritptionPurchaseList.size(); i++) {
                Purchase purchase = subscritptionPurchaseList.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if(purchase.isAcknowledged()){
                        Logger.logWithTag("PayManager","getOldOrdId   " + purchase.getAccountIdentifiers().getObfuscatedAccountId() + " PurchaseToken " + purchase.getPurchaseToken());
                        GPTokenAndOrderId gpTokenAndOrderId = new GPTokenAndOrderId();
                        gpTokenAndOrderId.oldOrdId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        gpTokenAndOrderId.oldPurchaseToken = purchase.getPurchaseToken();
                        return gpTokenAndOrderId;
                    }
                }
            }
        }
        return null;
    }


    public static void scanSubscriptions(PayCallback callback) {

        BillingClient billingClient = GooglePayManager.getInstance().getBillingClient();
        if (billingClient == null) {
            return;
        }

        Purchase.PurchasesResult subscritptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> subscritptionPurchaseList = subscritptionResult.getPurchasesList();
        if (subscritptionPurchaseList != null && subscritptionPurchaseList.size() > 0) {
            for (int i = 0; i < subscritptionPurchaseList.size(); i++) {
                Purchase purchase = subscritptionPurchaseList.get(i);
            }
        }

    }


    /**
     * Mirrors signInAppPurchase for subscriptions. The check goes to the subscription endpoint,
     * and success acknowledges rather than consumes, so the subscription keeps appearing in SUBS
     * queries.
     */
    private static void signSubscriptionPurchase(Purchase purchase,PayCallback callback) {
        String obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();

        String appId = AppConfig.getAppId();
        PayloadBean payloadBean = new PayloadBean();
        payloadBean.orderId = obfuscatedProfileId;
        payloadBean.appId = appId;
        payloadBean.userId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;

        String payload = new Gson().toJson(payloadBean);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", purchase.getPurchaseToken());
        hashMap.put("payload", payload);
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_PaySuccess_vip1", hashMap);
        PayApi.checkGoogleSubscription(purchase.getPackageName(),payload,purchase.getSkus().get(0), purchase.getPurchaseToken(), new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                HashMap<String, String> hashMap12 = new HashMap<>();
                hashMap12.put("token", purchase.getPurchaseToken());
                hashMap12.put("payload", payload);
                hashMap12.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignSuccess_vip_Our", hashMap12);
                // Acknowledgement waits for server acceptance. Only after it does the purchase
                // count for getCurrentId and getOldOrderInfo, which skip unacknowledged entries.
                GooglePayManager.getInstance().acknowledgePurchases(Arrays.asList(purchase));
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                // on this server error code the purchase is acknowledged all the same
                if (code == 30170004) {
                    GooglePayManager.getInstance().acknowledgePurchases(Arrays.asList(purchase));
                }
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("token", purchase.getPurchaseToken());
                hashMap1.put("payload", payload);
                hashMap1.put("error", message);
                hashMap1.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignFali_vip_Our", hashMap1);
                if (callback != null) {
                    callback.onError(new Throwable(message));
                }
            }

            @Override
            public void onException(Throwable throwable) {
                // As on the in-app path, an exception only records the event; the subscription
                // stays unacknowledged and the callback is not called.
                super.onException(throwable);
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("token", purchase.getPurchaseToken());
                hashMap1.put("payload", payload);
                hashMap1.put("error", throwable.getMessage());
                hashMap1.put("orderId", obfuscatedProfileId);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_SignFali_vip_Our", hashMap1);
            }
        });
    }
}
