/*
 * Adapts the Google Play Billing flow to the PayChannel interface. startPay() reads purchase
 * options from the PayParam extras and gets SkuDetails either from a cached JSON string or by
 * querying the billing client. It then builds BillingFlowParams and launches the purchase through
 * the GooglePayManager singleton. The result reaches notifyPayResult through a one-shot
 * PurchasesUpdatedListener that removes itself on its first call. For a subscription with an old
 * purchase token, the flow is built as an upgrade or downgrade.
 */
package com.dorvolio.pay.billing;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quvideo.xiaoying.vivaiap.payment.PayChannel;
import com.quvideo.xiaoying.vivaiap.payment.PayParam;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayChannel extends PayChannel {

    public GooglePayChannel(String channel) {
        super(channel);
    }

    @Override
    public void startPay(final Activity activity, PayParam payParam) {
        // The listener clears itself before reporting, so only the first purchase update after
        // this startPay reaches notifyPayResult, and success means response code OK.
        GooglePayManager.getInstance().setPurchasesUpdatedListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                GooglePayManager.getInstance().clearUpdatedListener();
                notifyPayResult(activity, billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, billingResult.getResponseCode(), String.valueOf(billingResult.getDebugMessage()));
            }
        });
        // Replaces any earlier purchase event listener with one that ignores consume and pending
        // events.
        GooglePayManager.getInstance().setPurchaseListener(new GooglePayManager.PurchaseEventListener() {
            @Override
            public void onConsumed(int result, String token) {

            }

            @Override
            public void onPendingDone() {

            }
        });

        // When a key is absent the defaults are: subscription, not consumable, empty payload, and
        // auto acknowledge on.
        boolean isSubs = payParam.getExtra().getBoolean("SkuTypeSubs", true);
        boolean isConsume = payParam.getExtra().getBoolean("SkuTypeConsume", false);
        String skuPayload = payParam.getExtra().getString("SkuPayload", "");
        boolean autoAcknowledge = payParam.getExtra().getBoolean("AutoConsume", true);
        // 返回的 google product detail json
        String googleProductDetail = payParam.getExtra().getString("jsonSkuDetails", "");

        int upOrDown = payParam.getExtra().getInt("subUpGrade", -1); // -1 不升降级 0 升级 1 降级
        // Both keys are read without defaults, so they are null when absent, and a null or empty
        // token skips the subscription-replacement branch in startPurchaseFlow.
        final String replaceId = payParam.getExtra().getString(ExtraKeys.REPLACE_GOODS_ID_KEY);
        final String purchaseToken = payParam.getExtra().getString(ExtraKeys.OLD_PURCHASE_TOKEN_KEY);

        // The query covers only the single product id in the PayParam, with its type chosen by
        // isSubs.
        List<String> list = new ArrayList<>();
        list.add(payParam.getResId());
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list).setType(isSubs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP);
        // Cached JSON that the SkuDetails constructor rejects gives null and falls back to the
        // network query, the same as an empty string.
        SkuDetails cachedSkuDetails = TextUtils.isEmpty(googleProductDetail) ? null : parseSkuDetails(googleProductDetail);
        if (cachedSkuDetails != null) {
            // Cached details skip the query, so the purchase starts without a round trip to the
            // billing service.
            startPurchaseFlow(activity, cachedSkuDetails, replaceId, isSubs, isConsume, skuPayload, autoAcknowledge, upOrDown, purchaseToken);
        } else {
            // Only the first returned detail is used; a null or empty list ends the payment as
            // not paid.
            GooglePayManager.getInstance().getBillingClient().querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (skuDetailsList == null || skuDetailsList.size() == 0 || skuDetailsList.get(0) == null) {
                        GooglePayManager.getInstance().clearUpdatedListener();
                        notifyPayResult(activity, false, billingResult.getResponseCode(), String.valueOf(billingResult.getDebugMessage()));
                        return;
                    }

                    SkuDetails skuDetails = skuDetailsList.get(0);
                    startPurchaseFlow(activity, skuDetails, replaceId, isSubs, isConsume, skuPayload, autoAcknowledge, upOrDown, purchaseToken);
                }

            });
        }
    }


    /**
     * Maps the options onto BillingFlowParams and hands off to
     * GooglePayManager.launchPurchaseFlow, which runs the flow once the client is connected.
     */
    private void startPurchaseFlow(final Activity activity, SkuDetails skuDetails, String replaceId, final boolean isSubs,
                                   boolean isConsume, String skuPayload, boolean autoAcknowledge, int upOrDown, final String purchaseToken) {
        // orderId stays empty unless the payload is a JSON object with an orderId key. The default
        // empty payload throws JSONException, which is only printed.
        String orderId = "";
        try {
            JSONObject jsonObject = new JSONObject(skuPayload);
            if (jsonObject.has("orderId")){
                 orderId = jsonObject.getString("orderId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // Replacement params are set only for a subscription with a non-empty old purchase token;
        // in-app items and new subscriptions use the plain builder.
        if (isSubs) {
            Logger.logWithTag("PayManager", "  purchaseToken  " + purchaseToken + " sku " + skuDetails);
            if (null != purchaseToken && !TextUtils.isEmpty(purchaseToken)) {
                BillingFlowParams.SubscriptionUpdateParams.Builder subBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldSkuPurchaseToken(purchaseToken);
                // 2: 立即生效并按比例计价；4: 下个续订周期生效
                if (0 == upOrDown) {
                    Logger.logWithTag("PayManager", "up replaceId " + replaceId + "  purchaseToken  " + purchaseToken);

                    subBuilder.setReplaceSkusProrationMode(2);
                } else if (1 == upOrDown) {
                    Logger.logWithTag("PayManager", "down replaceId " + replaceId + "  purchaseToken  " + purchaseToken);
                    subBuilder.setReplaceSkusProrationMode(4);
                } else {
                    // Any other upOrDown value, including the default -1, uses the same mode as an
                    // upgrade.
                    subBuilder.setReplaceSkusProrationMode(2);
                }
                builder.setSubscriptionUpdateParams(subBuilder.build());
            }
        }

        builder.setObfuscatedAccountId(AppConfig.getAppId());
        builder.setSkuDetails(skuDetails);
        builder.setObfuscatedProfileId(orderId);
        Logger.logWithTag("PayManager", "orderId  " + orderId);
        // The manager stores autoAcknowledge, and it decides whether purchases in the next update
        // are acknowledged or consumed.
        GooglePayManager.getInstance().launchPurchaseFlow(activity, builder.build(), isConsume, skuPayload, autoAcknowledge);
    }


    /**
     * Returns null instead of throwing when the JSON cannot be parsed, so startPay falls back to a
     * query.
     */
    private SkuDetails parseSkuDetails(String googleProductDetail) {
        try {
            return new SkuDetails(googleProductDetail);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void release() {
        GooglePayManager.getInstance().release();
    }

    @Override
    public boolean isSupported() {
        // isReady is checked first, so isFeatureSupported is never reached with a null client. A
        // device without subscription support reports this channel as unsupported even for in-app
        // items.
        return GooglePayManager.getInstance().isReady() && GooglePayManager.getInstance().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
    }

    /**
     * Source-retention holder for the extra keys that startPay reads.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtraKeys {
        String REPLACE_GOODS_ID_KEY = "goodsId_to_replace";
        String OLD_PURCHASE_TOKEN_KEY = "OldSkuPurchaseToken";
    }
}
