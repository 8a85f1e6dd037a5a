/*
 * Owns the BillingClient and its connection. connect() builds the client on the main thread, hands
 * it to a ready callback and starts connecting. runWhenReady() runs a task once the client is
 * connected. All connection work is posted to the main thread through RxAndroid. A single
 * connecting flag sends overlapping requests down their busy path instead of starting a second
 * connection. Connection events pass through a proxy to whatever listener is set, so release() can
 * clear the listener without touching the client.
 */
package com.dorvolio.pay.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 管理{@link BillingClient}的连接
 */
class BillingConnector {
  /**
   * Forwards each event to the current listener and checks for null at call time, so events that
   * arrive after release() are dropped.
   */
  private final GooglePayManager.ConnectionListener callbackProxy = new GooglePayManager.ConnectionListener() {
    @Override
    public void onConnecting() {
      if (listener != null) {
        listener.onConnecting();
      }
    }

    @Override
    public void onConnectResult(boolean ready, String result) {
      if (listener != null) {
        listener.onConnectResult(ready, result);
      }
    }

    @Override
    public void onDisconnected() {
      if (listener != null) {
        listener.onDisconnected();
      }
    }
  };

  private BillingClient billingClient;
  private GooglePayManager.ConnectionListener listener;
  /**
   * True from the start of a connect runnable until setup finishes, the service disconnects, or
   * the client turns out to be ready already.
   */
  private boolean connecting = false;

  //region Basic
  void setListener2(GooglePayManager.ConnectionListener listener) {
    this.listener = listener;
  }

  void connect(
      final Context context, final PurchasesUpdatedListener listener,
      final BillingClientReadyCallback billingClientReadyCallback) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // The billing library requires enablePendingPurchases() before build().
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(listener)
            .build();
        // The client is handed out before connecting, so the owner holds it even if setup later
        // fails.
        if (billingClientReadyCallback != null) {
          billingClientReadyCallback.onClientReady(billingClient);
        }
        // createConnectTask checks billingClient when it is created, so it must come after the
        // assignment above.
        createConnectTask().run();
      }
    });
  }

  void release() {
    // endConnection is called only on a ready client, but the fields are reset either way so a
    // later connect starts fresh.
    if (billingClient != null && billingClient.isReady()) {
      billingClient.endConnection();
    }
    billingClient = null;
    listener = null;
    connecting = false;
  }
  //endregion

  //region Connective functions
  void runWhenReady(Runnable onReady, Runnable onBusy) {
    // The runnable is built on the caller's thread and runs later on the main thread; if no client
    // exists yet, neither onReady nor onBusy ever runs.
    runOnMainThread(createConnectRunnable(onReady, onBusy));
  }

  private Runnable createConnectTask() {
    return createConnectRunnable(null, null);
  }

  private Runnable createConnectRunnable(final Runnable onReady, final Runnable onBusy) {
    // With no client, a no-op is returned, so no callback runs and no error is reported.
    if (billingClient == null) {
      return new Runnable() {
        @Override
        public void run() {

        }
      };
    }
    return new Runnable() {
      @Override
      public void run() {
        // Another attempt is in progress, so the caller gets onBusy instead of a second
        // startConnection.
        if (connecting) {
          if (onBusy != null) {
            onBusy.run();
          }
          return;
        }
        connecting = true;
        // The client is already connected, so the task runs at once and the flag is released
        // without calling the billing service.
        if (billingClient.isReady()) {
          if (onReady != null) {
            onReady.run();
          }
          connecting = false;
          return;
        }

        callbackProxy.onConnecting();
        billingClient.startConnection(
                new BillingClientStateListener() {
                  @Override
                  public void onBillingSetupFinished(BillingResult billingResult) {
                    // onReady runs before listeners hear of success, which is reported as "0". On
                    // failure onReady never runs and the response code is passed as text; for
                    // example, a code of 3 becomes "3".
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                      if (onReady != null) {
                        onReady.run();
                      }
                      callbackProxy.onConnectResult(true, String.valueOf(0));
                    } else {
                      callbackProxy.onConnectResult(
                          false, String.valueOf(billingResult.getResponseCode()));
                    }
                    connecting = false;

                  }

                  @Override
                  public void onBillingServiceDisconnected() {
                    callbackProxy.onDisconnected();
                    connecting = false;

                  }
                });
      }
    };
  }
  //endregion

  private void runOnMainThread(final Runnable runnable) {
    // scheduleDirect posts the runnable to the main looper, so it runs later even when called from
    // the main thread.
    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
      @Override
      public void run() {
        if (runnable != null) {
          runnable.run();
        }
      }
    });
  }

  /**
   * Lets the owner receive the newly built client before the connection starts.
   */
  interface BillingClientReadyCallback {
    void onClientReady(BillingClient billingClient);
  }
}
