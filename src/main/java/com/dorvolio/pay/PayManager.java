/*
 * Sets up in-app purchases: it fetches in-app and subscription product lists from the backend and
 * caches them as JSON in UserSessionState. It hands their config ids to the Google billing
 * wrapper, and once connected loads SKU details, falling back to the last copy saved in
 * preferences when a query comes back empty. Purchases then go through a payment client, with a
 * JSON payload built from the chosen SKU. A server pay switch is saved in preferences and read
 * back by isPaySwitchOn. The expected order is loadProductItems or loadSubProductItems, then init,
 * then the connection callback and querySkuDetails; startPurchase does nothing until the
 * connection exists.
 */
package com.dorvolio.pay;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dynamicload.framework.util.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.xiaoying.vivaiap.payment.PayParam;
import com.quvideo.xiaoying.vivaiap.payment.PayResult;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.billing.GooglePayChannel;
import com.dorvolio.pay.billing.GooglePayManager;
import com.dorvolio.pay.billing.ProductIdSource;
import com.dorvolio.pay.requestAo.PayProductAo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; the loaders, the billing callbacks and the purchase entry points all
 * share the state held in its instance fields.
 */
public class PayManager {

    public static String    TAG = PayManager.class.getSimpleName();

    /**
     * Built by initPaymentClient inside init; while it is null, startPurchase skips the pay call.
     */
    private com.quvideo.xiaoying.vivaiap.payment.PaymentClient paymentClient;

    /**
     * Holds the application context taken in init, so the singleton does not keep an activity
     * alive; it is the context passed to pay.
     */
    private Context         mContext;
    /**
     * Only the billing connection listener sets this. It gates startPurchase and the early return
     * in init.
     */
    private boolean         connected = false;
    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile PayManager instance;

    /**
     * In-app SKU details from the latest non-empty query or from the saved JSON copy; the getters
     * return copies of it.
     */
    private List<SkuDetails>     skuList     = new ArrayList<>();
    private List<SkuDetails>     subSkuList  = new ArrayList<>();
    /**
     * Products given to the last init call; init replaces a null argument with an empty list, so
     * this is not null after init.
     */
    private List<LiveProductItem> productItems = new ArrayList<>();
    /**
     * Unlike productItems, a null argument to init leaves the previous value in place.
     */
    private List<LiveProductItem> subProductItems = new ArrayList<>();
    /**
     * 0 means off and 1 means on. It is raised to 1 whenever the stored preference reads "1", and
     * queryConifig overwrites it with the server value.
     */
    private Integer paySwitch     = 0;
    /**
     * Set to an empty string after the first successful switch query; while it is non-null,
     * queryConifig does not ask the server again in this process.
     */
    public  String  configCache   = null;
    private PayManager() {

    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock on the common path, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records the products, collects their config ids, and then either refreshes SKU details on an
     * existing billing connection or opens a new one. SKU details arrive later through callbacks,
     * so getSkuList may still be empty right after this returns.
     */
    public void init(final Context context, List<LiveProductItem> productItems, List<LiveProductItem> subProductItems) {

        mContext = context.getApplicationContext();
        this.productItems = productItems != null ? productItems : new ArrayList<LiveProductItem>();
        if (subProductItems != null) {
            this.subProductItems = subProductItems;
        }
        // Final so the anonymous ProductIdSource can capture it; the billing wrapper reads it when
        // it queries.
        final List<String> inAppSkuIds = new ArrayList<>();

        // Loops over the parameter, which shadows the field, so a null argument gives an empty id
        // list.
        if (productItems != null && productItems.size() > 0) {
            for (LiveProductItem productItem : productItems) {
                inAppSkuIds.add(productItem.getConfigId());
            }
        }

        final List<String> subSkuIds = new ArrayList<>();
        if (subProductItems != null && subProductItems.size() > 0) {
            for (LiveProductItem productItem : subProductItems) {
                subSkuIds.add(productItem.getConfigId());
            }
        }
        // When already connected, a second init re-queries SKU details only if either list is
        // still empty; the ids gathered above are not handed to the billing wrapper on this path.
        if (connected) {
            if (subSkuList != null && subSkuList.size() != 0 && skuList != null && skuList.size() != 0) {
                return;
            }
            querySkuDetails();
            return;
        }

        // Results come back through the listener, and a successful connect is what starts the
        // first SKU query.
        GooglePayManager.getInstance().init(context, new ProductIdSource() {
            @Override
            public List<String> getInAppSkuIds() {
                return inAppSkuIds;
            }

            @Override
            public List<String> getSubSkuIds() {
                return subSkuIds;
            }
        }, new GooglePayManager.ConnectionListener() {
            @Override
            public void onConnectResult(boolean connected, String message) {

                // The parameter shadows the field, hence the explicit PayManager.this qualifier.
                if (connected) {
                    PayManager.this.connected = true;

                    Logger.logWithTag(TAG, "is onConnected ");
                    querySkuDetails();
                } else {
                    PayManager.this.connected = false;
                }
            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onDisconnected() {
                PayManager.this.connected = false;
            }
        });

        // Runs on every init that is made while not connected, and each time it replaces
        // paymentClient with a new instance.
        initPaymentClient();
    }


    /**
     * Skipped only when both lists already hold entries; otherwise both queries are issued, and
     * each callback updates its own list independently.
     */
    private void querySkuDetails() {

        if (skuList != null && skuList.size() > 0 &&
                subSkuList != null && subSkuList.size() > 0) {
            return;
        }

        GooglePayManager.getInstance().queryInAppSkuDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A non-empty answer is saved as JSON, so a later empty response can still fill
                // the list.
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataInAppKey, new Gson().toJson(skuDetailsList));
                    skuList = skuDetailsList;
                    Logger.logWithTag(TAG, "queryGoodsForInApp GoodsForInApp is not null");
                } else {
                    // Fallback to the last saved list; an empty or missing preference leaves
                    // skuList unchanged. Example: if the query returns an empty list but an
                    // earlier run stored three SKUs, skuList becomes those three.
                    String gpdata = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.gpdataInAppKey, "");
                    if (!TextUtils.isEmpty(gpdata)) {
                        List<SkuDetails> gpdataList = new Gson().fromJson(gpdata, new TypeToken<List<SkuDetails>>() {
                        }.getType());

                        // An empty deserialized array keeps the existing list instead of replacing
                        // it with nothing.
                        if (gpdataList != null && gpdataList.size() > 0) {
                            skuList = gpdataList;
                        }
                        Logger.logWithTag(TAG, "GoodsForInApp is null had data");
                    }
                }
            }
        });

        // Same pattern as the in-app query, with its own preference key and subSkuList.
        GooglePayManager.getInstance().querySubSkuDetails(new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataSubKey, new Gson().toJson(skuDetailsList));
                    subSkuList = skuDetailsList;
                    Logger.logWithTag(TAG, "queryGoodsForInApp GoodsSub is not null");
                } else {
                    String gpdata = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.gpdataSubKey, "");
                    if (!TextUtils.isEmpty(gpdata)) {
                        List<SkuDetails> gpdataList = new Gson().fromJson(gpdata, new TypeToken<List<SkuDetails>>() {
                        }.getType());
                        if (gpdataList != null && gpdataList.size() > 0) {
                            subSkuList = gpdataList;
                        }
                        Logger.logWithTag(TAG, "queryGoodsForInApp GoodsSub null had data");
                    }
                }
            }
        });
    }


    /**
     * Sets paySwitch from the stored preference first; the server is asked only when neither
     * configCache nor the stored value already settles it.
     */
    public void queryConifig() {

        if (configCache != null)
        {
            // The default passed is the current paySwitch, so with no stored value the result is
            // "1" only if paySwitch is already 1.
            boolean isPayOpen = TextUtils.equals("1",PrefUtils.getString(AppContextHolder.getContext(), "payversion_10300", "" +paySwitch));
            if (isPayOpen) {
                paySwitch = 1;
            }
            return;
        }
        // A stored "1" skips the network call, while a stored "0" or a missing value falls through
        // to the query.
        boolean isPayOpen = TextUtils.equals("1",PrefUtils.getString(AppContextHolder.getContext(), "payversion_10300", "" +paySwitch));
        if (isPayOpen) {
            paySwitch = 1;
            return;
        }
        PayApi.queryAuditSwitch(new RetrofitCallback<Map<String, Integer>>() {
            @Override
            public void onSuccess(Map<String, Integer> integerMap) {
                if (integerMap != null) {
                    // Marks the query as done, so later calls take the cached branch above.
                    configCache = "";
                    paySwitch     = integerMap.get("paySwitch");
                    // Saved as text, so isPaySwitchOn and later queryConifig calls can read it
                    // without the server.
                    PrefUtils.putString(AppContextHolder.getContext(),"payversion_10300", "" +String.valueOf(paySwitch));

                    // Posted on the default EventBus so subscribers can react to the new switch
                    // value.
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY              = EventBusBaseData.paySwitch;
                    org.greenrobot.eventbus.EventBus.getDefault().post(eventBusBaseData);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
            }
        });
    }

    /**
     * The factory creates a GooglePayChannel for the channel name in each PayParam, which
     * startPurchase sets to "google". The lifecycle and result listeners are empty, so outcomes
     * reach callers only through the PaymentCallback passed to pay.
     */
    private void initPaymentClient() {

        com.quvideo.xiaoying.vivaiap.payment.PayChannelFactory factory = new com.quvideo.xiaoying.vivaiap.payment.PayChannelFactory() {
            @Override
            public com.quvideo.xiaoying.vivaiap.payment.PayChannel createChannel(String channel) {
                return new GooglePayChannel(channel);
            }
        };

        com.quvideo.xiaoying.vivaiap.base.PayLifecycleCallback domainConfig = new com.quvideo.xiaoying.vivaiap.base.PayLifecycleCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
            }
        };
        paymentClient = new com.quvideo.xiaoying.vivaiap.payment.PaymentClient.Builder(factory)
                .setLifecycleCallback(domainConfig)
                .setResultListener(new com.quvideo.xiaoying.vivaiap.payment.PayResultListener() {
                    @Override
                    public void onPayResult(PayResult payResult) {
                    }
                })
                .build();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns without calling mPaymentCallback when billing is not connected or skuDetails is
     * null.
     */
    public void startPurchase(boolean isMonthSub, final SkuDetails skuDetails, String orderId, String uid, com.quvideo.xiaoying.vivaiap.payment.PaymentCallback mPaymentCallback, String goodsId_to_replace, Integer subUpGrade, String OldSkuPurchaseToken) {

        if (!connected || skuDetails == null) {
            return;
        }

        // The SKU id is the product identifier of the pay request.
        PayParam payParam = new PayParam.Builder("google", skuDetails.getSku()).build();
        payParam.getExtra().putBoolean("SkuTypeSubs", isMonthSub); // 0:商品；1:订阅

        // Payload attached to the purchase: orderId and userId from the caller, currency code and
        // price in micros from the SKU. Example: a price of 1.99 USD gives revenue 1990000 and
        // currency "USD".
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            object.put("currency", skuDetails.getPriceCurrencyCode());
            object.put("revenue", skuDetails.getPriceAmountMicros());
            object.put("appId", AppConfig.getAppId());
            object.put("userId", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        payParam.getExtra().putString("SkuPayload", object.toString());
        payParam.getExtra().putString("jsonSkuDetails", skuDetails.getOriginalJson());
        // This class always passes false for AutoConsume.
        payParam.getExtra().putBoolean("AutoConsume", false);

        // Replacement fields are added only for subscriptions; a null subUpGrade is skipped
        // because putInt takes a primitive int.
        if (isMonthSub) {
            payParam.getExtra().putString("goodsId_to_replace", goodsId_to_replace);
            payParam.getExtra().putString("OldSkuPurchaseToken", OldSkuPurchaseToken);
            if (subUpGrade != null) {
                payParam.getExtra().putInt("subUpGrade", subUpGrade);
            }
        }
        // Without a callback the request is not sent at all.
        if (paymentClient != null && mPaymentCallback != null) {
            paymentClient.pay(mContext, payParam, mPaymentCallback);
        }
    }


    /**
     * Shorthand for a one-time purchase; the empty replace id and null upgrade fields are ignored
     * because isMonthSub is false.
     */
    public void startPurchase(final SkuDetails skuDetails, String orderId, String uid, com.quvideo.xiaoying.vivaiap.payment.PaymentCallback mPaymentCallback) {
       startPurchase(false,skuDetails,orderId,uid,mPaymentCallback,"",null,null);
    }


    /**
     * Returns a copy, so callers cannot change the shared list, and an empty list in place of
     * null.
     */
    public List<SkuDetails> getSkuList() {
        if (skuList == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(this.skuList);
    }

    public List<SkuDetails> getSubSkuList() {
        if (subSkuList == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(this.subSkuList);
    }

    /**
     * Also returns a copy; the field initializer keeps this non-null before init.
     */
    public List<LiveProductItem> getProductItems() {
        return new ArrayList<>(this.productItems);
    }

    public List<LiveProductItem> getSubProductItems() {
        return new ArrayList<>(this.subProductItems);
    }

    /**
     * Variant with no callback.
     */
    public void requestGetSkuItems(Context context) {
        loadProductItems(context,null);
    }

    /**
     * Loads both product lists, preferring the JSON cached in UserSessionState.callerId (in-app)
     * and calleeId (subscriptions), fetches whatever is missing, and calls init with both. The
     * callback receives the in-app list.
     */
    public void loadProductItems(Context context, RetrofitCallback callback) {

        // An empty cached string also takes this branch, but then only returns.
        if (UserSessionState.callerId != null) {
            if (!TextUtils.isEmpty(UserSessionState.callerId)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LiveProductItem>>() {
                }.getType();
                // The cached list reaches the callback at once, before the subscription list is
                // known.
                List<LiveProductItem> productItemInApp = gson.fromJson(UserSessionState.callerId, listType);
                if (productItemInApp != null && callback != null) {
                    callback.onSuccess(productItemInApp);
                }
                // Subscriptions are not cached, so they are fetched with type 2 and itemType 3,
                // and init then runs with both lists.
                if (UserSessionState.calleeId == null) {
                    PayProductAo payProductAo = new PayProductAo();
                    payProductAo.channel = 0;
                    payProductAo.type = 2;
                    payProductAo.itemType = 3;
                    payProductAo.userPrimaryKey = UserStore.getRegister(context).userInfo.id;
                    PayApi.queryProductList(payProductAo, new RetrofitCallback<List<LiveProductItem>>() {
                        @Override
                        public void onSuccess(List<LiveProductItem> liveProductItemsInApp) {
                            if (liveProductItemsInApp != null && liveProductItemsInApp.size() > 0) {
                                UserSessionState.calleeId = new Gson().toJson(liveProductItemsInApp);
                            }
                            // Called even for a null or empty result; init turns a null in-app
                            // argument into an empty list and keeps the previous subscription
                            // items for a null one.
                            PayManager.getInstance().init(context, productItemInApp, liveProductItemsInApp);
                        }
                    });
                } else {
                    // Both lists are cached; init runs only if both deserialize to non-null lists.
                    List<LiveProductItem> productItemSub = gson.fromJson(UserSessionState.calleeId, listType);
                    if (productItemInApp != null && productItemSub != null) {
                        PayManager.getInstance().init(context, productItemInApp, productItemSub);
                    }
                }
            }
            return;
        }
        // Nothing is cached: the in-app request goes first and the subscription request is nested
        // in its success callback, so init runs once with both answers and the callback fires
        // after init.
        PayProductAo payProductAo = new PayProductAo();
        payProductAo.channel = 0;
        payProductAo.itemType = 1;
        payProductAo.type = 0;
        payProductAo.userPrimaryKey = UserStore.getRegister(context).userInfo.id;
        PayApi.queryProductList(payProductAo, new RetrofitCallback<List<LiveProductItem>>() {
            @Override
            public void onSuccess(List<LiveProductItem> liveProductItemsInapp) {
                if (liveProductItemsInapp != null && liveProductItemsInapp.size() > 0) {
                    // Only a non-empty answer is cached, so an empty list is fetched again on the
                    // next call.
                    UserSessionState.callerId = new Gson().toJson(liveProductItemsInapp);
                }
                // Chained so that subscriptions are fetched only after the in-app request
                // succeeds; an in-app error ends the chain without calling init.
                PayProductAo subPayProductAo = new PayProductAo();
                subPayProductAo.channel = 0;
                subPayProductAo.type = 2;
                subPayProductAo.itemType = 3;
                PayApi.queryProductList(subPayProductAo, new RetrofitCallback<List<LiveProductItem>>() {
                    @Override
                    public void onSuccess(List<LiveProductItem> liveProductItemsInApp) {
                        if (liveProductItemsInApp != null && liveProductItemsInApp.size() > 0) {
                            UserSessionState.calleeId = new Gson().toJson(liveProductItemsInApp);
                        }
                        PayManager.getInstance().init(context, liveProductItemsInapp, liveProductItemsInApp);
                        if (callback != null) {
                            callback.onSuccess(liveProductItemsInapp);
                        }
                    }
                });

            }

            // Errors go only to the base callback; the caller's callback is not told.
            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Mirrors loadProductItems with the roles swapped: the cached subscription list is used first,
     * the in-app list is fetched if missing, and the callback receives the subscription list.
     */
    public void loadSubProductItems(Context context, RetrofitCallback<List<LiveProductItem>> callback) {
        if (UserSessionState.calleeId != null) {
            if (!TextUtils.isEmpty(UserSessionState.calleeId)) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<LiveProductItem>>() {
                }.getType();

                // The callback gets the cached subscriptions straight away.
                List<LiveProductItem> productItemSub = gson.fromJson(UserSessionState.calleeId, listType);
                if (productItemSub != null && callback != null) {
                    callback.onSuccess(productItemSub);
                }

                if (UserSessionState.callerId == null) {
                    PayProductAo payProductAo = new PayProductAo();
                    payProductAo.channel = 0;
                    payProductAo.itemType = 1;
                    payProductAo.type = 0;
                    payProductAo.userPrimaryKey = UserStore.getRegister(context).userInfo.id;
                    PayApi.queryProductList(payProductAo, new RetrofitCallback<List<LiveProductItem>>() {
                        @Override
                        public void onSuccess(List<LiveProductItem> liveProductItemsInapp) {
                            if (liveProductItemsInapp != null && liveProductItemsInapp.size() > 0) {
                                UserSessionState.callerId = new Gson().toJson(liveProductItemsInapp);
                            }
                            // productItemSub is captured from the cache, so init gets the fresh
                            // in-app list together with the cached subscriptions.
                            PayManager.getInstance().init(context, liveProductItemsInapp, productItemSub);
                        }
                    });
                } else {
                    List<LiveProductItem> productItemInApp = gson.fromJson(UserSessionState.callerId, listType);
                    if (productItemInApp != null && productItemSub != null) {
                        PayManager.getInstance().init(context, productItemInApp, productItemSub);
                    }
                }
            }
            return;
        }
        // Nothing is cached: the same chained in-app then subscription requests as in
        // loadProductItems, but the callback gets the subscription list.
        PayProductAo payProductAo = new PayProductAo();
        payProductAo.channel = 0;
        payProductAo.itemType = 1;
        payProductAo.type = 0;

        PayApi.queryProductList(payProductAo, new RetrofitCallback<List<LiveProductItem>>() {
            @Override
            public void onSuccess(List<LiveProductItem> liveProductItemsInApp) {
                if (liveProductItemsInApp != null && liveProductItemsInApp.size() > 0) {
                    UserSessionState.callerId = new Gson().toJson(liveProductItemsInApp);
                }
                PayProductAo payProductAo = new PayProductAo();
                payProductAo.channel = 0;
                payProductAo.type = 2;
                payProductAo.itemType = 3;
                PayApi.queryProductList(payProductAo, new RetrofitCallback<List<LiveProductItem>>() {
                    @Override
                    public void onSuccess(List<LiveProductItem> liveProductItemsSub) {
                        if (liveProductItemsSub != null && liveProductItemsSub.size() > 0) {
                            UserSessionState.calleeId = new Gson().toJson(liveProductItemsSub);
                        }
                        PayManager.getInstance().init(context, liveProductItemsInApp, liveProductItemsSub);
                        if (callback != null) {
                            callback.onSuccess(liveProductItemsSub);
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * On only when paySwitch ends at 1 and UserSessionState.isMatchPaused is false. Example: a
     * stored "1" sets paySwitch to 1, giving true unless paused; a stored "0" with paySwitch 0
     * gives false.
     */
    public boolean isPaySwitchOn() {

        // Same preference read as queryConifig: a stored "1" raises the in-memory value, but a
        // stored "0" never lowers it.
        boolean isPayOpen = TextUtils.equals("1",PrefUtils.getString(AppContextHolder.getContext(), "payversion_10300", "" +paySwitch));
        if (isPayOpen) {
            paySwitch = 1;
        }
        if (paySwitch == 0) {
            return false;
        } else if (UserSessionState.isMatchPaused) {
            return false;
        } else  return paySwitch == 1;
    }
}
