/*
 * Stands in for Play billing by putting itself, through reflection, into the fields of the app's
 * GooglePayManager that hold its billing client. connect installs the store and runs the host
 * until PayManager reports a connection. When the app's launchBillingFlow opens the sheet, pay
 * builds a purchase, adds it to the owned list and sends the purchase-updated broadcast. The app's
 * later queries, consumes and acknowledgements then answer from that list. connect must come
 * before pay, since pay waits for a sheet that only the installed store can open.
 */
package com.telritix.metu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorvolio.pay.PayManager;
import com.dorvolio.pay.billing.GooglePayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;

import backend.ServerState;

/**
 * The Play store as a test plays it: the app's billing connection is made over it, it sells every
 * product the app asks for, holds the purchases of one kind the user made and tells the app of a
 * payment with Play's broadcast. Only the test's own pay() makes a purchase.
 */
public class PlayStore extends BillingClient {
    /**
     * Only queries for this kind see the owned purchases; queries for any other kind get an empty
     * list.
     */
    private final String skuType;
    /**
     * Filled only by pay and emptied all at once by any consume.
     */
    private final List<Purchase> owned = new ArrayList<>();
    /**
     * Set by startConnection and cleared by endConnection; isReady and getConnectionState both
     * read it.
     */
    private boolean connected;
    /**
     * Never reset, so a second pay on the same store does not wait for a new sheet.
     */
    private boolean sheetOpen;

    private PlayStore(String skuType) {
        this.skuType = skuType;
    }

    /** Puts a store selling purchases of this kind under the app's billing and lets the app connect to it. */
    public static PlayStore connect(AppHost host, String skuType) throws Exception {
        PlayStore play = new PlayStore(skuType);
        GooglePayManager google = GooglePayManager.getInstance();
        // The manager and its connector each hold a field named billingClient, and both get the
        // store; otherwise calls through the one left behind would still reach the real client.
        field(GooglePayManager.class, "billingClient").set(google, play);
        Object connector = field(GooglePayManager.class, "billingConnector").get(google);
        field(connector.getClass(), "billingClient").set(connector, play);
        // The query gives the app's billing a reason to use the client; the run that follows lets
        // that work finish before the connection is checked.
        google.queryPurchases((result, purchases) -> { });
        host.run(500);
        assertTrue(PayManager.getInstance().isConnected());
        return play;
    }

    /** The app's billing forgets the store: the next payment connects again. */
    public static void disconnect() throws Exception {
        // Clears PayManager's static instance, so the next getInstance builds a new one that
        // connects again.
        field(PayManager.class, "instance").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The user pays the order on Play's payment sheet once the app has opened it: the purchase is the
     * user's and Play's broadcast tells the app.
     */
    public void pay(AppHost host, ServerState.Order order, String token) throws JSONException {
        // Waits up to 5 s for the app to call launchBillingFlow; the assertion fails the test if
        // it never did.
        host.runUntil(() -> sheetOpen, 5000);
        assertTrue(sheetOpen);
        String json = "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.telritix.metu\",\"productId\":\""
                + order.configId + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\","
                + "\"obfuscatedProfileId\":\"" + order.orderId + "\",\"acknowledged\":false}";
        owned.add(new Purchase(json, "sig"));
        // A response code of 0 is billing's OK; the data and signature are the same strings the
        // owned purchase holds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .setPackage("com.telritix.metu").putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        host.run(300);
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        if (this.skuType.equals(skuType)) {
            list.addAll(owned);
        }
        return new Purchase.PurchasesResult(ok(), list);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Every owned purchase goes, whatever the token: with two held, consuming one leaves none.
        owned.clear();
        listener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Succeeds at once and leaves the owned purchases unchanged.
        listener.onAcknowledgePurchaseResponse(ok());
    }

    @Override
    public int getConnectionState() {
        return connected ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported.
        return ok();
    }

    /** The payment sheet opens; the user pays only through the test's pay(). */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        sheetOpen = true;
        return ok();
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    /**
     * Does nothing; the listener is never called.
     */
    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  PriceChangeConfirmationListener listener) {
    }

    /**
     * Does nothing; the listener is never called.
     */
    @Override
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
    }

    @Override
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        // Answers at once on the calling thread, with the same kind filter as queryPurchases.
        listener.onQueryPurchasesResponse(ok(), queryPurchases(skuType).getPurchasesList());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // Each requested sku gets a detail of the requested type, priced ₹1 (1,000,000 micros) in
        // INR.
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                        + "\",\"price\":\"₹1\",\"price_amount_micros\":1000000,\"price_currency_code\":\"INR\"}"));
            }
        } catch (JSONException e) {
            // A detail that fails to parse fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        listener.onSkuDetailsResponse(ok(), details);
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // Connects at once, and the listener hears of it before startConnection returns.
        connected = true;
        listener.onBillingSetupFinished(ok());
    }

    @Override
    public boolean isReady() {
        return connected;
    }
}
