/*
 * Tests payment rules under Robolectric against a ScriptedGateway. The gateway answers each
 * request with the reply stored in `replies` under a key and records the request body in
 * `requests` under the same key. setUp logs in user u1, registers a DorvolioService proxy, and
 * swaps FakeBillingClient into the GooglePayManager singleton by reflection. tearDown stops the
 * gateway, clears the locator and unsets the client. Replies arrive asynchronously, so each test
 * polls with await, which idles the main looper between checks so that callbacks posted there run.
 * The tests cover order request fields, the price taken from store micros, consuming and
 * acknowledging only after a server check, keeping a stored UPI result until the server accepts
 * it, and the pay switch from config.
 */
package com.dorvolio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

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
import com.belrivex.db.api.DBServiceImp;
import com.belrivex.db.manager.DaoManager;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.db.DBService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.LiveProductItem;
import com.dorvolio.pay.api.PayServiceImp;
import com.dorvolio.pay.billing.GooglePayManager;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.response.Order;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telritix.metu.ScriptedGateway;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules the payments rest on, against a local gateway that answers by the appId header. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayRulesTest {

    /**
     * The reply code after which the tests expect the Play purchase to be consumed or
     * acknowledged.
     */
    private static final int ALREADY_CHECKED = 30170004;

    private Context context;
    private ScriptedGateway server;
    /**
     * The gateway fills these while the test thread polls them in await, so both are synchronized
     * maps.
     */
    private final Map<String, String> replies = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, JsonObject> requests = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    private FakeBillingClient billing;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        com.dynamicload.framework.util.AppContextHolder.setContext(context);
        RegisterBean register = new RegisterBean();
        register.token = "t";
        register.userInfo = new UserInfoBean();
        register.userInfo.userId = "u1";
        register.userInfo.id = 7;
        // The saved registration gives the code under test the userId "u1" that the order request
        // must carry.
        UserStore.saveRegister(context, register);
        // Static flag reset so a value left by another test cannot change payment behaviour.
        UserSessionState.isMatchPaused = false;

        server = new ScriptedGateway(replies, requests);

        ServiceLocator.hashMap.put(DorvolioService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DorvolioService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every DorvolioService call returns false or null; a non-boolean
                        // primitive return type would fail unboxing null.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        billing = new FakeBillingClient();
        // billingClient is private on the singleton, so reflection swaps in the fake that later
        // Play calls reach.
        setField(GooglePayManager.getInstance(), "billingClient", billing);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        ServiceLocator.hashMap.clear();
        // Unset so the singleton does not keep this test's fake for later tests.
        setField(GooglePayManager.getInstance(), "billingClient", null);
    }

    @Test
    public void orderRequestCarriesProductUserAndChannel() {
        // The reply's extra is a string field, matching how the request's extra is sent.
        replies.put("v.o.recharge", "{\"code\":200,\"data\":{\"orderId\":\"o-1\",\"extra\":\"{}\"}}");
        LiveProductItem item = new LiveProductItem();
        item.configId = "gems_100";
        item.price = 99;
        item.itemType = 1;
        final Order[] created = new Order[1];
        // Without SkuDetails, the price comes from the item (99) and the channel string is passed
        // through as given.
        PayHelper.createOrder(context, null, "gems_100", PayHelper.PAY_TYPE_4, item, 0, 0, "paytm", -1,
                new PayHelper.CreateOrderListener() {
                    @Override
                    public void onOrderCreated(CreateOrderNewAo orderAo, Order order) {
                        created[0] = order;
                    }

                    @Override
                    public void onError() {
                    }
                });
        // Waits until the listener has the parsed order, which happens only after the reply is
        // handled on the main looper.
        await(new Condition() {
            @Override
            public boolean met() {
                return created[0] != null;
            }
        });
        assertEquals("o-1", created[0].orderId);
        JsonObject order = requests.get("v.o.recharge").getAsJsonObject("business");
        assertEquals("u1", order.get("userId").getAsString());
        assertEquals("gems_100", order.get("goodsUniqueCode").getAsString());
        // PAY_TYPE_4 reaches the server as payWay 4.
        assertEquals(4, order.get("payWay").getAsInt());
        assertEquals(0, order.get("buyGoodsType").getAsInt());
        assertEquals("paytm", order.get("payChannel").getAsString());
        assertEquals(99f, order.get("payPrice").getAsFloat(), 0f);
        // extra is a JSON string nested in the JSON body, so it is parsed again; the item's
        // itemType must arrive under msQuery.
        JsonObject extra = new JsonParser().parse(order.get("extra").getAsString()).getAsJsonObject();
        assertEquals(1, extra.getAsJsonObject("msQuery").get("itemType").getAsInt());
    }

    @Test
    public void aStoreOrderKeepsTheFractionOfItsPrice() throws Exception {
        replies.put("v.o.recharge", "{\"code\":200,\"data\":{\"orderId\":\"o-2\",\"extra\":\"{}\"}}");
        // price_amount_micros 149990000 divided by 1,000,000 is 149.99. A price truncated to whole
        // units would send 149.
        SkuDetails sku = new SkuDetails("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price_amount_micros\":149990000,\"price_currency_code\":\"INR\"}");
        // There is no listener here, so the test waits for the request itself instead of a
        // callback.
        PayHelper.createOrder(context, sku, "gems_100", PayHelper.PAY_WAY_GOOGLE, new LiveProductItem(), 0, 0, "googleplay", -1, null);
        await(new Condition() {
            @Override
            public boolean met() {
                return requests.get("v.o.recharge") != null;
            }
        });
        // A delta of 0 requires the float to match 149.99 exactly.
        assertEquals(149.99f, requests.get("v.o.recharge").getAsJsonObject("business").get("payPrice").getAsFloat(), 0f);
    }

    @Test
    public void gemsAreConsumedOnlyAfterTheServerCheck() {
        // The fake reports this one purchase as owned and unacknowledged.
        billing.purchases.add(purchase("tok-1"));
        // A failing check code: the purchase must be neither consumed nor retried into success.
        replies.put("v.video.pay.payRemoteService.payCheckGoogle", "{\"code\":30170099,\"message\":\"bad receipt\"}");
        final int[] errors = new int[1];
        // Each pass reports one error, so awaitCount waits for the count to rise before asserting.
        PayManager2.signInAppPurchases(countErrors(errors));
        awaitCount(errors);
        assertTrue(billing.consumed.isEmpty());
        // The purchase token is what the server receives as the receipt.
        assertEquals("tok-1", requests.get("v.video.pay.payRemoteService.payCheckGoogle")
                .getAsJsonObject("business").get("receipt").getAsString());

        // ALREADY_CHECKED still ends in onError, since the next awaitCount waits for one more
        // error, yet the token is consumed.
        replies.put("v.video.pay.payRemoteService.payCheckGoogle", "{\"code\":" + ALREADY_CHECKED + ",\"message\":\"done\"}");
        PayManager2.signInAppPurchases(countErrors(errors));
        awaitCount(errors);
        // The list holds exactly one token, so the failed first pass consumed nothing and the
        // second consumed once.
        assertEquals(Collections.singletonList("tok-1"), billing.consumed);
    }

    @Test
    public void subscriptionIsAcknowledgedOnlyAfterTheServerCheck() {
        billing.purchases.add(purchase("sub-1"));
        replies.put("v.video.pay.payRemoteService.payCheckGoogleSubscribe", "{\"code\":30170099,\"message\":\"bad\"}");
        final int[] errors = new int[1];
        PayManager2.signSubscriptions(countErrors(errors));
        awaitCount(errors);
        // A failed check must leave the subscription unacknowledged.
        assertTrue(billing.acknowledged.isEmpty());

        replies.put("v.video.pay.payRemoteService.payCheckGoogleSubscribe", "{\"code\":" + ALREADY_CHECKED + ",\"message\":\"done\"}");
        PayManager2.signSubscriptions(countErrors(errors));
        awaitCount(errors);
        // After ALREADY_CHECKED, the subscription token is acknowledged exactly once.
        assertEquals(Collections.singletonList("sub-1"), billing.acknowledged);
    }

    @Test
    public void storedUpiResultStaysUntilTheServerTakesIt() {
        // This test uses a real database service and registers it so the pay code can find it.
        final DBServiceImp db = new DBServiceImp();
        db.init(context);
        ServiceLocator.hashMap.put(DBService.class, db);
        try {
            // The result row is stored before the callback, as it would be after the UPI app
            // returns.
            db.insertPayUpiResultBean("o-9", "Status=SUCCESS", "GPay", "com.upi.app");
            // A 500 reply must leave the stored row in place.
            replies.put("v.p.upiCallback", "{\"code\":500,\"message\":\"busy\"}");
            new PayServiceImp().payUpiCallbackTransaction("o-9", "Status=SUCCESS", "GPay", "com.upi.app");
            await(new Condition() {
                @Override
                public boolean met() {
                    return requests.containsKey("v.p.upiCallback");
                }
            });
            // The request being recorded does not mean the reply has been handled. Idling another
            // 300 ms lets any deletion run before the row count is read.
            idleFor(300);
            assertEquals(1, db.queryPayUpiResultBean().size());

            // A 200 reply must delete the row, so the await waits for the table to empty.
            replies.put("v.p.upiCallback", "{\"code\":200,\"data\":{}}");
            new PayServiceImp().payUpiCallbackTransaction("o-9", "Status=SUCCESS", "GPay", "com.upi.app");
            await(new Condition() {
                @Override
                public boolean met() {
                    return db.queryPayUpiResultBean().isEmpty();
                }
            });
            // Each key holds only the latest request, so this is the one from the accepted second
            // callback.
            JsonObject sent = requests.get("v.p.upiCallback").getAsJsonObject("business");
            assertEquals("o-9", sent.get("orderId").getAsString());
            assertEquals("Status=SUCCESS", sent.get("response").getAsString());
        } finally {
            // The connection is closed even when an assertion fails, so later tests can reopen the
            // database.
            DaoManager.getInstance().closeConnection();
        }
    }

    @Test
    public void paySwitchFollowsTheServer() throws Exception {
        replies.put("v.ms.auditSwitch", "{\"code\":200,\"data\":{\"paySwitch\":0}}");
        // Each check needs a new singleton, because a manager that already holds a config would
        // not reflect the new reply.
        final PayManager off = freshPayManager();
        off.queryConifig();
        await(new Condition() {
            @Override
            public boolean met() {
                // A non-null configCache shows the reply has been handled.
                return off.configCache != null;
            }
        });
        assertFalse(off.isPaySwitchOn());

        replies.put("v.ms.auditSwitch", "{\"code\":200,\"data\":{\"paySwitch\":1}}");
        final PayManager on = freshPayManager();
        on.queryConifig();
        await(new Condition() {
            @Override
            public boolean met() {
                return on.configCache != null;
            }
        });
        assertTrue(on.isPaySwitchOn());
    }

    private PayManager freshPayManager() throws Exception {
        // With a null target, setField writes the static field on PayManager, here its singleton
        // instance.
        setField(null, "instance", null);
        return PayManager.getInstance();
    }

    /**
     * Successes are ignored; only onError calls are counted.
     */
    private static PayCallback countErrors(final int[] errors) {
        return new PayCallback() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(Throwable throwable) {
                errors[0]++;
            }
        };
    }

    /**
     * before is read when the method is called, so one counter can be reused across passes and
     * each pass waits for a strict increase.
     */
    private void awaitCount(final int[] errors) {
        final int before = errors[0];
        await(new Condition() {
            @Override
            public boolean met() {
                return errors[0] > before;
            }
        });
    }

    /**
     * The purchase is built from JSON with purchaseState 0, the given token and acknowledged
     * false. The constructor's checked exception is rethrown as AssertionError.
     */
    private static Purchase purchase(String token) {
        try {
            return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.telritix.metu\",\"productId\":\"gems_100\","
                    + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\","
                    + "\"obfuscatedAccountId\":\"app\",\"obfuscatedProfileId\":\"order-1\",\"acknowledged\":false}", "sig");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        // A null target means a static field on PayManager. Otherwise getDeclaredField looks only
        // at the target's own runtime class, not its superclasses.
        Class<?> type = target == null ? PayManager.class : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls every 20 ms and fails after 10000 ms, running main-looper tasks between checks.
     */
    private static void await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idleFor(20);
        }
    }

    /**
     * Runs at least once even for 0 ms, running pending main-looper tasks and sleeping 10 ms per
     * round.
     */
    private static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Play billing with owned purchases and a record of what was consumed or acknowledged. */
    private static class FakeBillingClient extends BillingClient {
        /**
         * The purchases that queryPurchases reports as owned; tests add to it before a pass.
         */
        final List<Purchase> purchases = new ArrayList<>();
        final List<String> consumed = new ArrayList<>();
        final List<String> acknowledged = new ArrayList<>();

        private static BillingResult ok() {
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            // Returns a copy, so adding purchases later does not change a result already handed
            // out.
            return new Purchase.PurchasesResult(ok(), new ArrayList<>(purchases));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // Only records the token and never calls the listener, so the tests see just that
            // consumption was requested.
            consumed.add(params.getPurchaseToken());
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            // Like consumeAsync, this records the token without answering the listener.
            acknowledged.add(params.getPurchaseToken());
        }

        @Override
        public int getConnectionState() {
            // Together with isReady, this lets any readiness check pass without startConnection,
            // which does nothing here.
            return ConnectionState.CONNECTED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            return ok();
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // Any attempt to launch a purchase flow fails the test.
            throw new AssertionError("no purchase flow in these tests");
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                      PriceChangeConfirmationListener listener) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
        }

        @Override
        public boolean isReady() {
            return true;
        }
    }
}
