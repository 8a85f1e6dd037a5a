/*
 * Holds one process-wide billing session. init() connects through BillingConnector, which hands
 * back the BillingClient stored here. Each query or purchase is wrapped in a task that
 * BillingConnector runs once the client is ready. If a connection attempt is already running, the
 * task is answered with a SERVICE_DISCONNECTED result instead. Purchase updates arrive in one
 * listener that first acknowledges or consumes purchased items when autoAcknowledge is on. It then
 * passes the update to the external listener or, if none is set, to the pay result listener. SKU
 * detail queries cache their results as JSON in preferences.
 */
package com.dorvolio.pay.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dynamicload.framework.app.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 谷歌支付组件
 */
public class GooglePayManager {
  private static final String TAG = "GooglePaymentMgr";
  private final BillingConnector billingConnector = new BillingConnector();
  /**
   * Null until the connect task posted by init() has run, so methods that call it directly need
   * init() first.
   */
  private BillingClient billingClient;
  private ProductIdSource productIdSource;
  /**
   * One-shot listener set by a pay channel; while it is set, it receives purchase updates instead
   * of payResultListener.
   */
  private PurchasesUpdatedListener externalUpdateListener;
  /**
   * Tokens already sent for consumption, created on first use and kept for the manager's lifetime.
   */
  private Set<String> scheduledConsumeTokens;
  private PurchaseEventListener purchaseListener;
  private PayResultListener payResultListener;
  /**
   * Product ids that acknowledgePurchases consumes; a purchase whose first id is not listed is
   * acknowledged as a subscription.
   */
  private Set<String> consumableSkus = new HashSet<>();
  /**
   * Overwritten by each launchPurchaseFlow; when false, updates are forwarded without being
   * acknowledged or consumed.
   */
  private boolean autoAcknowledge = true;
  /**
   * Outstanding consume and acknowledge responses; each response lowers it, and reaching zero
   * fires onPendingDone.
   */
  private int pendingAckCount;

  private GooglePayManager() {
  }

  /**
   * The holder class creates the instance on first call, and class initialization makes that
   * creation thread-safe.
   */
  public static GooglePayManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  //region Basic
  public void init(
      Context context, ProductIdSource productSource, ConnectionListener connectionListener) {
    productIdSource = productSource;
    // The application context is used so the long-lived client does not keep a reference to an
    // Activity.
    final Context appContext = context.getApplicationContext();
    billingConnector.connect(
        appContext,
        new PurchasesUpdatedListener() {
          @Override
          public void onPurchasesUpdated(
              BillingResult billingResult, @Nullable List<Purchase> purchases) {
            // Acknowledgement is requested before listeners are told, and its outcome does not
            // change what they receive.
            if (autoAcknowledge) {
              acknowledgePurchases(purchases);
            }
            // An external listener takes priority; payResultListener hears of the update only when
            // none is set, and only as OK or not OK.
            if (externalUpdateListener != null) {
              externalUpdateListener.onPurchasesUpdated(billingResult, purchases);
            } else if (payResultListener != null) {
              payResultListener.onPayResult(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
          }
        },
        new BillingConnector.BillingClientReadyCallback() {
          @Override
          public void onClientReady(BillingClient billingClient) {
            GooglePayManager.this.billingClient = billingClient;
          }
        });
    // The listener is set after connect() returns, but the connect work is posted to the main
    // thread, so a call from the main thread still gets the first connection events.
    billingConnector.setListener2(connectionListener);
  }

  /**
   * Consumes each purchase without the state, acknowledged or duplicate-token checks of
   * acknowledgePurchases and without touching pendingAckCount; it needs a client from init().
   */
  public void consumePurchases(List<Purchase> purchases) {
    if (purchases == null || purchases.size() == 0) {
      return;
    }

    for (Purchase purchase : purchases) {
      final String purchaseToken = purchase.getPurchaseToken();
      ConsumeParams consumeParams =
          ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
      billingClient.consumeAsync(consumeParams, consumeListener);
      Logger.logWithTag("PayManager", "ensure buy bean " + new Gson().toJson(purchase));
    }
  }

  /**
   * 为未应答的、已购的进行应答或消费
   */
  public void acknowledgePurchases(List<Purchase> purchases) {
    if (purchases == null || purchases.size() == 0) {
      return;
    }

    final int purchasesSize = purchases.size();
    // The counter starts at the full list size, including purchases that the loop skips.
    pendingAckCount = purchasesSize;
    for (int i = 0; i < purchasesSize; i++) {
      final Purchase purchase = purchases.get(i);
      // Only purchased, not yet acknowledged items are handled; pending or already acknowledged
      // ones are skipped.
      if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
          || purchase.isAcknowledged()) {
        continue;
      }

      // The purchase's first product id alone decides between consuming and acknowledging.
      if (consumableSkus.contains(purchase.getSkus().get(0))) {
        // In-App商品被消费
        if (scheduleConsume(purchase.getPurchaseToken())) {
          ConsumeParams consumeParams =
              ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
          billingClient.consumeAsync(consumeParams, consumeListener);
          Logger.logWithTag("PayManager", "ensure inapp  " + new Gson().toJson(purchase));
        }
      } else {
        // 订阅商品被应答（acknowledged）
        AcknowledgePurchaseParams acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
        Logger.logWithTag("PayManager", "ensure sub  " + new Gson().toJson(purchase));

      }
    }
    // onPendingDone fires here once the requests are sent, and it can fire again when the
    // responses bring the counter to zero.
    if (purchaseListener != null) {
      purchaseListener.onPendingDone();
    }
  }

  private ConsumeResponseListener consumeListener =
      new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
          // The counter never drops below zero; responses arriving after it reaches zero only go
          // through the success handling.
          if (pendingAckCount > 0) {
            pendingAckCount--;
            if (pendingAckCount == 0) {
              if (purchaseListener != null) {
                purchaseListener.onPendingDone();
              }
            }
          }

          if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            consumableSkus.remove(purchaseToken);
            // Only successful consumes are reported to the purchase listener, together with the
            // consumed token.
            if (purchaseListener != null) {
              purchaseListener.onConsumed(billingResult.getResponseCode(), purchaseToken);
            }
          }
        }
      };

  private AcknowledgePurchaseResponseListener acknowledgeListener =
      new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
          // Acknowledge responses count down the same way as consume responses, whether or not
          // they succeeded.
          if (pendingAckCount > 0) {
            pendingAckCount--;
            if (pendingAckCount == 0) {
              if (purchaseListener != null) {
                purchaseListener.onPendingDone();
              }
            }
          }
        }
      };

  /**
   * Returns true the first time a token is seen and false for repeats; for example, two updates
   * carrying token "t1" send one consume.
   */
  private boolean scheduleConsume(String purchaseToken) {
    if (scheduledConsumeTokens == null) {
      scheduledConsumeTokens = new HashSet<>();
    } else if (scheduledConsumeTokens.contains(purchaseToken)) {
      Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
      return false;
    }

    scheduledConsumeTokens.add(purchaseToken);
    return true;
  }

  /**
   * There is a single slot, so setting a listener replaces the previous one.
   */
  public void setPurchasesUpdatedListener(PurchasesUpdatedListener purchasesUpdatedListener) {
    this.externalUpdateListener = purchasesUpdatedListener;
  }

  public void setPurchaseListener(PurchaseEventListener purchaseListener) {
    this.purchaseListener = purchaseListener;
  }

  public void clearUpdatedListener() {
    externalUpdateListener = null;
  }

  public void setPayResultListener(PayResultListener listener) {
    payResultListener = listener;
  }

  public void clearPayResultListener() {
    payResultListener = null;
  }

  /**
   * Runs through runWhenReady; if a connection is busy, the listener gets SERVICE_DISCONNECTED
   * with a null list.
   */
  public void queryPurchases(final PurchasesUpdatedListener listener) {
    Runnable queryTask =
        new Runnable() {
          @Override
          public void run() {
            // In-app purchases are always queried; subscriptions are added only when the feature
            // is supported and their query returns OK.
            Purchase.PurchasesResult inAppPurchaseResult =
                billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)) {
              Purchase.PurchasesResult subPurchaseResult =
                  billingClient.queryPurchases(BillingClient.SkuType.SUBS);
              if (subPurchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> inAppPurchaseList = inAppPurchaseResult.getPurchasesList();
                List<Purchase> subPurchaseList = subPurchaseResult.getPurchasesList();
                if (inAppPurchaseList != null && subPurchaseList != null) {
                  // Subscriptions are merged into the in-app list object, so the listener below
                  // receives both through inAppPurchaseResult.
                  inAppPurchaseList.addAll(subPurchaseList);
                }
              }
            }

            if (listener != null) {
              // The reported code is the in-app query's, even when the subscription query failed.
              listener.onPurchasesUpdated(
                  BillingResult.newBuilder().setResponseCode(inAppPurchaseResult.getResponseCode()).build(),
                  inAppPurchaseResult.getPurchasesList());
            }
          }
        };
    billingConnector.runWhenReady(
        queryTask,
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onPurchasesUpdated(
                  errorResult(BillingErrorCodes.ERROR_NOT_CONNECTED), null);
            }
          }
        });
  }

  /**
   * @param featureType FeatureType.XXX
   */
  public boolean isFeatureSupported(@BillingClient.FeatureType String featureType) {
    // Dereferences billingClient directly, so it throws NullPointerException before init() has
    // produced a client.
    return billingClient.isFeatureSupported(featureType).getResponseCode()
        == BillingClient.BillingResponseCode.OK;
  }
  //endregion

  //region Exposed methods
  public void querySubSkuDetails(SkuDetailsResponseListener listener) {
    // Without a product source, the listener gets an ERROR result at once and no query is made.
    if (productIdSource == null) {
      listener.onSkuDetailsResponse(errorResult(BillingErrorCodes.ERROR_NO_PRODUCTS), null);
      return;
    }
    // The ids are read from the source at call time, so changes to the source apply to the next
    // query.
    querySkuDetails(BillingClient.SkuType.SUBS, productIdSource.getSubSkuIds(), listener);
  }

  public void queryInAppSkuDetails(SkuDetailsResponseListener listener) {
    if (productIdSource == null) {
      listener.onSkuDetailsResponse(errorResult(BillingErrorCodes.ERROR_NO_PRODUCTS), null);
      return;
    }
    querySkuDetails(BillingClient.SkuType.INAPP, productIdSource.getInAppSkuIds(), listener);
  }

  private void querySkuDetails(
      @BillingClient.SkuType String skuType,
      List<String> skuListId,
      final SkuDetailsResponseListener listener) {
    if (skuListId == null || skuListId.isEmpty()) {
      listener.onSkuDetailsResponse(errorResult(BillingErrorCodes.ERROR_NO_PRODUCTS), null);
    }

    Runnable queryTask =
        new Runnable() {
          public void run() {

            // An empty id list is filled from product lists stored as JSON in the session state,
            // using callerId for in-app and calleeId for subscriptions; each item's config id is
            // added.
            if (skuListId == null || skuListId.size() == 0) {
              if (skuType == BillingClient.SkuType.INAPP) {
                if (UserSessionState.callerId != null) {
                  Gson gson = new Gson();
                  Type type = new TypeToken<List<LiveProductItem>>() {
                  }.getType();
                  List<LiveProductItem> liveItems = gson.fromJson(UserSessionState.callerId, type);
                  for ( LiveProductItem item : liveItems){
                    skuListId.add(item.getConfigId());
                  }
                }
              }else{
                if (UserSessionState.calleeId != null) {
                  Gson gson = new Gson();
                  Type type = new TypeToken<List<LiveProductItem>>() {
                  }.getType();
                  List<LiveProductItem> liveItems = gson.fromJson(UserSessionState.calleeId, type);
                  for ( LiveProductItem item : liveItems){
                    skuListId.add(item.getConfigId());
                  }
                }
              }
            }
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuListId).setType(skuType);

            if (skuType == BillingClient.SkuType.INAPP) {
              Logger.logWithTag("PayManager", "querySkuDetailsAsync skuListID  InApp " + new Gson().toJson(skuListId));
            } else {
              Logger.logWithTag("PayManager", "querySkuDetailsAsync skuListID  Sub " + new Gson().toJson(skuListId));
            }

            billingClient.querySkuDetailsAsync(
                params.build(),
                new SkuDetailsResponseListener() {
                  @Override
                  public void onSkuDetailsResponse(
                      BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A non-empty response saves the full details list as JSON under a key per
                    // type and overwrites the previous cache; a null or empty response leaves the
                    // cache unchanged.
                    if (null != skuDetailsList && skuDetailsList.size() > 0) {
                      List<String> skuListsId = new ArrayList<String>();
                      for (int i = 0; i < skuDetailsList.size(); i++) {
                        skuListsId.add(skuDetailsList.get(i).getSku());
                      }
                      if (skuType == BillingClient.SkuType.INAPP) {
                        Logger.logWithTag("PayManager", "querySkuDetailsAsync onSkuDetailsResponse INApp  not null " + new Gson().toJson(skuListsId));
                        /**
                         * 缓存google detail 信息
                         */
                        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataInAppKey, new Gson().toJson(skuDetailsList));
                      } else if (skuType == BillingClient.SkuType.SUBS) {
                        Logger.logWithTag("PayManager", "querySkuDetailsAsync onSkuDetailsResponse Sub  not null " + new Gson().toJson(skuListsId));
                        /**
                         * 缓存google detail 信息
                         */
                        PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.gpdataSubKey, new Gson().toJson(skuDetailsList));
                      }
                    } else {
                      Logger.logWithTag("PayManager", "querySkuDetailsAsync skuDetailsList is null");
                    }
                    // The listener receives the billing result and the list exactly as delivered,
                    // whether or not anything was cached.
                    if (listener != null) {
                      listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                  }
                });
          }
        };
    // If another connection attempt is in progress, the listener gets SERVICE_DISCONNECTED instead
    // of details.
    billingConnector.runWhenReady(
        queryTask,
        new Runnable() {
          @Override
          public void run() {
            if (listener != null) {
              listener.onSkuDetailsResponse(
                  errorResult(BillingErrorCodes.ERROR_NOT_CONNECTED), null);
            }
          }
        });
  }

  public void launchPurchaseFlow(
      final Activity activity, final BillingFlowParams billingFlowParams,
      boolean consumable, String productId, boolean autoAcknowledge) {
    // Stored before the flow starts, so the update listener set up in init() applies this
    // purchase's setting.
    this.autoAcknowledge = autoAcknowledge;

    // GooglePayChannel passes its payload string as productId here.
    BillingDebug.logBillingEvent(billingClient, productId);
    Runnable purchaseTask =
        new Runnable() {
          @Override
          public void run() {
            BillingResult billingResult =
                billingClient.launchBillingFlow(activity, billingFlowParams);
            Logger.logWithTag("PayManager", "responseCode  " + billingResult.getResponseCode());
            // A flow that could not start is reported as a failed purchase.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                && externalUpdateListener != null) {
              externalUpdateListener.onPurchasesUpdated(billingResult, null);
            }
          }
        };
    billingConnector.runWhenReady(
        purchaseTask,
        new Runnable() {
          @Override
          public void run() {
            // A busy connection is reported to the external listener as SERVICE_DISCONNECTED; with
            // no external listener the failure is dropped.
            if (externalUpdateListener != null) {
              externalUpdateListener.onPurchasesUpdated(
                  errorResult(BillingErrorCodes.ERROR_NOT_CONNECTED), null);
            }
          }
        });
  }

  /**
   * ERROR_NOT_CONNECTED maps to SERVICE_DISCONNECTED, and every other code, including
   * ERROR_NO_PRODUCTS (-100), maps to ERROR.
   */
  private BillingResult errorResult(@BillingErrorCodes int errorCode) {
    int responseCode;
    switch (errorCode) {
      case BillingErrorCodes.ERROR_NOT_CONNECTED:
        responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        break;
      case BillingErrorCodes.ERROR_NO_PRODUCTS:
      default:
        responseCode = BillingClient.BillingResponseCode.ERROR;
        break;
    }
    return BillingResult.newBuilder().setResponseCode(responseCode).build();
  }
  //endregion

  //region Property and Service
  public boolean isReady() {
    // False before init() has produced a client and while that client is disconnected.
    return billingClient != null && billingClient.isReady();
  }

  public BillingClient getBillingClient() {
    return billingClient;
  }

  /**
   * Ends the connection and drops the external listener. The billingClient field, purchaseListener
   * and payResultListener are left set.
   */
  public void release() {
    billingConnector.release();
    clearUpdatedListener();
  }
  //endregion

  public interface ConnectionListener {
    void onConnecting();

    /**
     * success is true only for an OK setup, and msg carries the response code as text.
     */
    void onConnectResult(boolean success, String msg);

    void onDisconnected();
  }

  /**
   * Receives successful consume results and the point where outstanding acknowledge or consume
   * responses reach zero.
   */
  public interface PurchaseEventListener {
    void onConsumed(int code, String purchaseToken);

    void onPendingDone();
  }

  /**
   * Receives only whether the update's response code was OK, and only when no external update
   * listener is set.
   */
  public interface PayResultListener{
    void onPayResult(boolean responseCode);
  }

  private static class InstanceHolder {
    static final GooglePayManager INSTANCE = new GooglePayManager();
  }
}
