/*
 * Robolectric tests of the app's purchase flows against a ReplacementServer. Most tests go through
 * openHome, which logs in, changes the new account in the server's state through a Consumer, skips
 * the first-run language choice and opens home. Each test calls freshPayState before and after
 * itself, because the pay state it resets is static and would otherwise pass from one test to the
 * next. A test clicks views, runs the AppHost, takes the newest dialog from ShadowDialog, and
 * asserts on both the UI and the server's orders, users and logged events. In Play payments,
 * PlayStore is connected before the pay sheet opens and the receipt is marked valid before
 * play.pay; the UPI and Paytm tests only check that the channel's answer reaches the server
 * without paying the order. leaveDiamondsPage, openDiamondsPaySheet and orderOnTheSecondChannel
 * build the shared paths, and lastEvent, bonuses and assertCentred read the results.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.android.billingclient.api.BillingClient;
import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.CommonWebPage;
import com.belrivex.dorvolio.dorvolio.PayWebBridge;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.DiamondPurchaseDialog;
import com.belrivex.dorvolio.dorvolio.dialog.PurchaseSuccessDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SignInDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SpecialGoldDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipDiscountDialog;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.dorvolio.pay.PayDialog;
import com.dorvolio.pay.PayManager;
import com.dorvolio.pay.activity.PaymentActivity;
import com.google.gson.JsonObject;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;
import com.telritix.metu.PlayStore;

import io.agora.openlive.activities.LiveActivity;
import io.agora.openlive.dialog.HelperDialog;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.api.IRongIMServiceImp;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchase flows from home: the VIP sheet and its discount offer, the diamonds page and its
 * gold offer, the VIP center and daily sign-in of a VIP, the pay sheet's channels, a UPI order,
 * the chat pay dialogs of a call, and a purchase Play reports and the test declares genuine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseFlowJobsTest {

    @Test
    public void vipSheetFromTheMatchTabLeftTwiceByANonVipOffersTheVipDiscount() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        // freshPayState runs after the server starts and before login, so the first pay sheet of
        // this test loads its pay ways anew.
        freshPayState();
        try {
            // An empty setUp leaves the account as the server creates it, a non-VIP.
            AppHost host = openHome(server, u -> { });
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.svga_match).performClick();
            host.run(1000);
            // getLatestDialog returns the last dialog created, which may already be dismissed;
            // isShowing tells the two apart.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof VipDialog);
            assertTrue(((RecyclerView) sheet.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
            // the seed VIP products' desc: the server grants these with a purchase
            assertEquals("Diamonds 0, Match cards 1", bonuses(((RecyclerView) sheet.findViewById(R.id.recyclerView)).getChildAt(0)));
            sheet.findViewById(R.id.iv_back).performClick();
            host.run(1000);
            // After the first back press the sheet is hidden and is still the latest dialog, so
            // leaving once creates no discount offer.
            assertFalse(sheet.isShowing());
            assertTrue(ShadowDialog.getLatestDialog() == sheet);

            // The second visit and leave is the one that brings up the discount dialog.
            home.findViewById(R.id.svga_match).performClick();
            host.run(1000);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_back).performClick();
            host.run(1000);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer instanceof VipDiscountDialog);
            assertTrue(offer.isShowing());
            // The offer's name label must match the product it holds.
            assertEquals(((VipDiscountDialog) offer).liveProductItem.getName(),
                    ((TextView) offer.findViewById(R.id.tv_vip_name)).getText().toString());
            assertEquals(3, ((VipDiscountDialog) offer).liveProductItem.getItemType());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    @Test
    public void vipPageFromTheMineTabLeftTwiceByANonVipOffersTheVipDiscount() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            AppHost host = openHome(server, u -> { });
            HomeActivity home = host.find(HomeActivity.class);
            // cl_tab_4 is the mine tab, where the VIP center row lives.
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(1500);
            // Trace of the loop: at i = 0 home is current and the latest dialog is not a
            // VipDiscountDialog; at i = 1 it is one.
            for (int i = 0; i < 2; i++) {
                home.findViewById(R.id.rl_vip_center).performClick();
                host.runUntil(VipActivity.class, 3000);
                // The pause lets VipActivity finish loading before back is pressed.
                host.run(500);
                host.find(VipActivity.class).findViewById(R.id.iv_back).performClick();
                host.run(1000);
                assertTrue(host.current() instanceof HomeActivity);
                assertEquals(i == 1, ShadowDialog.getLatestDialog() instanceof VipDiscountDialog);
            }
            // The discount offer from the second leave stays on screen.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(3, ((VipDiscountDialog) ShadowDialog.getLatestDialog()).liveProductItem.getItemType());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    @Test
    public void diamondsPageLeftTwiceWithoutBuyingOffersSpecialGold() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            AppHost host = openHome(server, u -> { });
            // leaveDiamondsPageTwice asserts that no offer follows the first leave and one follows
            // the second, so the cast below holds.
            leaveDiamondsPageTwice(host);
            SpecialGoldDialog offer = (SpecialGoldDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals(1, offer.liveProductItem.getItemType());
            assertEquals(offer.liveProductItem.getName(), ((TextView) offer.findViewById(R.id.tv_vip_name)).getText().toString());
            // The special gold card must sit in the middle of its frame.
            assertCentred(offer.findViewById(R.id.ll_dialog));
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** The user is made VIP in the server's state, the only way a test may hold a VIP account. */
    @Test
    public void vipCenterFromTheMineTabShowsTheServersDueDateAndLevel() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            AppHost host = openHome(server, u -> {
                // VIP for 30 days from now, with 150 experience.
                u.vipExpire = System.currentTimeMillis() + 30L * 86400000L;
                u.exp = 150;
            });
            // The server's user object is read later for its vipExpire.
            ServerState.User user = server.getState().user(UserStore.getUserId());
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(1500);
            // rl_vip_center_new is the mine tab's row for a VIP; it must be visible before it is
            // clicked.
            View row = home.findViewById(R.id.rl_vip_center_new);
            assertEquals(View.VISIBLE, row.getVisibility());
            row.performClick();
            host.runUntil(VipCenterActivity.class, 3000);
            VipCenterActivity center = host.find(VipCenterActivity.class);
            assertNotNull(center);
            host.run(1000);
            // The expiry is formatted with Locale.US, and the first 11 characters are kept: the
            // ten-character date and the space after it, so the expected text ends with that
            // space.
            String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(user.vipExpire).substring(0, 11);
            assertEquals(center.getText(R.string.str_due_date) + " " + day,
                    ((TextView) center.findViewById(R.id.tv_due_date_vipcenter)).getText().toString());
            // level 1 from 150 experience; the next level needs 400
            assertEquals("300/1100", ((TextView) center.findViewById(R.id.tv_exp)).getText().toString());

            // Renewing from the VIP center leads to VipActivity.
            center.findViewById(R.id.tv_renew_vipcenter).performClick();
            host.runUntil(VipActivity.class, 3000);
            assertTrue(host.current() instanceof VipActivity);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** The user is made VIP in the server's state, the only way a test may hold a VIP account. */
    @Test
    public void matchTabOfAVipWithTooLittleGoldOffersDiamondsAndTheChosenPackGoesToThePaySheet() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            AppHost host = openHome(server, u -> {
                // VIP for one day with 20 gold, which the next assertion requires to be below the
                // match price.
                u.vipExpire = System.currentTimeMillis() + 86400000L;
                u.gold = 20;
            });
            host.run(500);
            // This is the case this test needs: a VIP with no match cards and less gold than a
            // match costs, so the match tab offers diamonds.
            assertTrue(UserStore.isVip() && UserSessionState.matchCardNum == 0 && UserStore.getGold() < UserSessionState.matchPrice);
            host.find(HomeActivity.class).findViewById(R.id.svga_match).performClick();
            host.run(1000);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer instanceof DiamondPurchaseDialog);
            // The offer shows the user's current 20 gold.
            assertEquals("20", ((TextView) offer.findViewById(R.id.tv_diamonds)).getText().toString());
            assertEquals(4, ((RecyclerView) offer.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            PurchaseJobsTest.assertPriceShown(((RecyclerView) offer.findViewById(R.id.recyclerView)).getChildAt(0));

            // Confirming with the pack already chosen closes the offer and opens the shared
            // PayDialog for it.
            offer.findViewById(R.id.tv_confirm).performClick();
            host.run(1000);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof PayDialog);
            assertTrue(sheet.isShowing());
            assertFalse(offer.isShowing());
            // The pay sheet gets the chosen pack's product type and the amount it buys.
            assertEquals(0, ((PayDialog) sheet).productType);
            assertEquals("500", ((PayDialog) sheet).tvBuyBean.getText().toString());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** The user is made VIP in the server's state, the only way a test may hold a VIP account. */
    @Test
    public void dailySignInOfAVipClaimsTheFirstDaysGold() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // A VIP for one day; no other change to the account.
            AppHost host = openHome(server, u -> u.vipExpire = System.currentTimeMillis() + 86400000L);
            ServerState.User user = server.getState().user(UserStore.getUserId());
            assertTrue(UserStore.isVip());
            host.find(HomeActivity.class).findViewById(R.id.iv_sign_in).performClick();
            host.run(1000);
            Dialog signIn = ShadowDialog.getLatestDialog();
            assertTrue(signIn instanceof SignInDialog);
            assertTrue(signIn.isShowing());
            // The first value of the comma-separated sign_in_awards config is the award expected
            // for day one.
            String firstDay = server.getState().config("sign_in_awards", "").split(",")[0].trim();
            // No sign-in day is recorded before the claim.
            assertEquals(0, user.signDays);

            // Claiming raises the server's signDays from 0 to 1, sets the gold to the day-one
            // award, closes the dialog and shows a toast.
            signIn.findViewById(R.id.tv_claim).performClick();
            host.run(1500);
            assertEquals(1, user.signDays);
            assertEquals(Long.parseLong(firstDay), user.gold);
            assertFalse(signIn.isShowing());
            assertEquals("Sign in success", ShadowToast.getTextOfLatestToast());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    @Test
    public void paySheetListsTheServersChannelsWhenThePaySwitchIsOn() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // Two channels: googleplay with no bonus, and paytm with presentRate 0.1; each names
            // its icon by a path on the server.
            server.getState().config.put("pay_channels", "[{\"payType\": 0, \"payChannel\": \"googleplay\", \"presentRate\": 0,"
                    + " \"icon\": \"pay/googleplay.png\"}, {\"payType\": 0, \"payChannel\": \"paytm\", \"presentRate\": 0.1,"
                    + " \"icon\": \"pay/paytm.png\"}]");
            AppHost host = openHome(server, u -> { });
            Dialog sheet = openDiamondsPaySheet(host);
            // The switch is on by the server's default config, since this test does not set
            // paySwitch.
            assertTrue(PayManager.getInstance().isPaySwitchOn());
            RecyclerView channels = sheet.findViewById(R.id.recyclerView);
            assertEquals(View.VISIBLE, channels.getVisibility());
            // With the switch on, the channel list is shown and ll_examine is hidden.
            assertEquals(View.GONE, sheet.findViewById(R.id.ll_examine).getVisibility());
            assertEquals(2, channels.getAdapter().getItemCount());
            // The bonus label is hidden until a channel with a bonus is chosen.
            assertEquals(View.GONE, ((PayDialog) sheet).tvOffBean.getVisibility());
            // each row shows its channel's icon, a picture the server serves
            for (int i = 0; i < 2; i++) {
                ImageView icon = channels.getChildAt(i).findViewById(R.id.iv_dokypay);
                // Icons load asynchronously, so each row waits until its drawable is a bitmap, up
                // to 8000 per icon.
                host.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable, 8000);
                assertTrue(icon.getDrawable() instanceof BitmapDrawable);
            }

            // Row 1 is the paytm channel, the one with presentRate 0.1.
            channels.getChildAt(1).performClick();
            host.run(300);
            // the wallet channel gives 10 % more gold on the first pack (100)
            assertEquals(View.VISIBLE, ((PayDialog) sheet).tvOffBean.getVisibility());
            assertEquals("+10", ((PayDialog) sheet).tvOffBean.getText().toString());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    @Test
    public void paySheetOffersOnlyGooglePlayWhenThePaySwitchIsOff() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // paySwitch "0" turns the switch off for this test only; the server's state is new in
            // each test.
            server.getState().config.put("paySwitch", "0");
            AppHost host = openHome(server, u -> { });
            Dialog sheet = openDiamondsPaySheet(host);
            assertFalse(UserSessionState.isMatchPaused);
            assertFalse(PayManager.getInstance().isPaySwitchOn());
            // With the switch off, the channel list and rb_dokypay are hidden, and Google Play is
            // the only choice, already checked.
            assertEquals(View.GONE, sheet.findViewById(R.id.recyclerView).getVisibility());
            assertEquals(View.GONE, sheet.findViewById(R.id.rb_dokypay).getVisibility());
            assertEquals(View.VISIBLE, sheet.findViewById(R.id.rb_google).getVisibility());
            assertTrue(((android.widget.RadioButton) sheet.findViewById(R.id.rb_google)).isChecked());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /**
     * A gold order paid on Play: the test plays the Play store (it sells the pack, holds the
     * purchase for the app's order and sends its result) and declares the receipt genuine; the pay
     * sheet has the server check it, the server credits the gold, the open diamonds page and the
     * success dialog show the new balance, and leaving the page offers no special gold any more.
     */
    @Test
    public void goldOrderPaidOnPlayIsCreditedByTheServerAndTheSuccessDialogShows() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // the pay sheet signs the receipt itself: home's periodic sign (every upi_time s) stays out of the way
            server.getState().config.put("upi_time", "3600");
            AppHost host = openHome(server, u -> { });
            ServerState.User user = server.getState().user(UserStore.getUserId());
            // The diamonds page is left once before buying. The purchase visit is then the second
            // one, and leaving it would offer special gold if buying did not prevent it.
            leaveDiamondsPage(host, false);
            PlayStore play = PlayStore.connect(host, BillingClient.SkuType.INAPP);
            Dialog sheet = openDiamondsPaySheet(host);
            // Google Play is chosen explicitly before confirming.
            sheet.findViewById(R.id.rb_google).performClick();
            sheet.findViewById(R.id.tv_confirm).performClick();
            host.run(2000);
            // The loop keeps the last order found for this user.
            ServerState.Order order = null;
            for (ServerState.Order o : server.getState().orders.values()) {
                if (o.userId.equals(user.userId)) {
                    order = o;
                }
            }
            // The order exists but is unpaid, and no gold is credited before Play reports the
            // payment.
            assertNotNull(order);
            assertFalse(order.paid);
            assertEquals(0, user.gold);

            // The receipt must be marked valid before play.pay, so the server accepts it when the
            // pay sheet has it checked.
            server.markReceiptValid("play-receipt-1");
            play.pay(host, order, "play-receipt-1");
            TextView balance = host.find(PurchaseActivity.class).findViewById(R.id.tv_balance);
            // Crediting goes through the server, so the test waits up to 30000 for both the
            // success dialog and the page's balance of 100.
            host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog
                    && "100".equals(balance.getText().toString()), 30000);
            assertTrue(order.paid);
            assertEquals(100, user.gold);
            assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseSuccessDialog);
            Dialog done = ShadowDialog.getLatestDialog();
            assertTrue(done.isShowing());
            assertEquals(100, UserStore.getGold());
            // The success dialog shows the credited amount with a plus sign and the new balance.
            assertEquals("+100", ((TextView) done.findViewById(R.id.tv_coins_get)).getText().toString());
            assertCentred(done.findViewById(R.id.ll_dialog));
            assertEquals("100", ((TextView) done.findViewById(R.id.tv_balance)).getText().toString());
            assertEquals("100", balance.getText().toString());
            assertFalse(sheet.isShowing());
            // The dialog is dismissed, and the page is left for the second time; hasPurchased is
            // now set and no special gold offer follows.
            done.dismiss();
            host.find(PurchaseActivity.class).findViewById(R.id.iv_back).performClick();
            host.run(1000);
            assertTrue(UserStore.hasPurchased());
            assertFalse(ShadowDialog.getLatestDialog() instanceof SpecialGoldDialog);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /**
     * A VIP order paid on Play: the test plays the Play store and declares the receipt genuine; the
     * pay sheet has the server check it, the server makes the user VIP, the VIP page closes and a
     * VIP notice is in the IM; having bought no gold, the user is offered special gold on leaving
     * the diamonds page.
     */
    @Test
    public void vipOrderPaidOnPlayIsCheckedByTheServerAndMakesTheUserVip() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // the pay sheet signs the receipt itself: home's periodic sign (every upi_time s) stays out of the way
            server.getState().config.put("upi_time", "3600");
            AppHost host = openHome(server, u -> { });
            ServerState.User user = server.getState().user(UserStore.getUserId());
            PlayStore play = PlayStore.connect(host, BillingClient.SkuType.SUBS);
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(1500);
            home.findViewById(R.id.rl_vip_center).performClick();
            host.runUntil(VipActivity.class, 3000);
            host.run(1000);
            // The first card's bonus text is recorded before buying and compared with the server's
            // grant afterwards.
            String shown = bonuses(((RecyclerView) host.find(VipActivity.class).findViewById(R.id.recyclerView)).getChildAt(0));
            int cards = user.matchCards;
            // Confirming on the VIP page opens the pay sheet for the card chosen there.
            host.find(VipActivity.class).findViewById(R.id.tv_confirm).performClick();
            host.run(1000);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof PayDialog);
            sheet.findViewById(R.id.rb_google).performClick();
            sheet.findViewById(R.id.tv_confirm).performClick();
            host.run(2000);
            // The first order in the server's state is taken, then checked to belong to this user.
            ServerState.Order order = server.getState().orders.values().iterator().next();
            assertEquals(user.userId, order.userId);

            server.markReceiptValid("play-receipt-2");
            play.pay(host, order, "play-receipt-2");
            // A paid VIP order closes VipActivity; the test waits up to 8000 for that.
            host.runUntil(() -> host.find(VipActivity.class) == null, 8000);
            assertTrue(order.paid);
            // isVip is checked against the current time, so the server must have set an expiry in
            // the future.
            assertTrue(user.isVip(System.currentTimeMillis()));
            // the server granted the bonuses the bought card showed
            assertEquals(shown, "Diamonds " + user.gold + ", Match cards " + (user.linkCards - cards));
            assertNull(host.find(VipActivity.class));
            assertFalse(sheet.isShowing());
            List<String> notices = new ArrayList<>();
            // Up to 20 system messages are fetched; the callback fills notices, and the run that
            // follows gives it time before the first notice is checked.
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.SYSTEM, IRongIMServiceImp.SYSTEM_ID, -1, 20,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            for (Message m : messages) {
                                notices.add(((TextMessage) m.getContent()).getContent());
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
            host.run(300);
            assertTrue(notices.toString(), notices.get(0).startsWith("VIP: "));

            // Buying VIP is not buying gold, so the second leave of the diamonds page still shows
            // special gold.
            leaveDiamondsPageTwice(host);
            assertTrue(UserStore.isVip());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** A UPI order opens the payment screen; the UPI app's answer is kept on the device and sent to the server, and pays nothing by itself. */
    @Test
    public void upiOrderOpensThePaymentScreenAndTheUpiAppsAnswerGoesToTheServer() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // Two channels; row 1 of the sheet is upi.
            server.getState().config.put("pay_channels", "[{\"payType\": 0, \"payChannel\": \"googleplay\", \"presentRate\": 0},"
                    + " {\"payType\": 0, \"payChannel\": \"upi\", \"presentRate\": 0}]");
            AppHost host = openHome(server, u -> { });
            Dialog sheet = openDiamondsPaySheet(host);
            ((RecyclerView) sheet.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
            host.run(300);
            sheet.findViewById(R.id.tv_confirm).performClick();
            // A UPI order opens PaymentActivity, which carries the order id and the upi link as
            // extras.
            host.runUntil(PaymentActivity.class, 5000);
            PaymentActivity payment = host.find(PaymentActivity.class);
            assertNotNull(payment);
            ServerState.Order order = server.getState().orders.get(payment.orderId);
            assertNotNull(order);
            String upiUrl = payment.getIntent().getStringExtra("upiUrl");
            assertTrue(upiUrl, upiUrl.startsWith("upi://pay?") && upiUrl.contains("tr=" + order.orderId));

            // The answer has the query-string form a UPI app returns, naming the order in txnRef.
            String answer = "txnId=T1&responseCode=00&Status=SUCCESS&txnRef=" + order.orderId;
            // receiveResult plays the UPI app returning RESULT_OK with its response extra.
            shadowOf(payment).receiveResult(new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl)), Activity.RESULT_OK,
                    new Intent().putExtra("response", answer));
            host.run(1500);
            // The answer must reach the server as an event with a response field for this order.
            JsonObject sent = lastEvent(server, "response", "orderId", order.orderId);
            assertNotNull(sent);
            assertEquals(answer, sent.get("response").getAsString());
            // Once sent, the answer is no longer kept in the local UPI table.
            assertTrue(ServiceLocator.getService(DBService.class).queryPayUpiResultBean().isEmpty());
            assertNull(host.find(PaymentActivity.class));
            // The answer alone marks nothing paid and credits no gold.
            assertFalse(order.paid);
            assertEquals(0, server.getState().user(UserStore.getUserId()).gold);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** With Paytm on the phone a Paytm order goes to the Paytm app; its answer goes to the server's status check and pays nothing by itself. */
    @Test
    public void paytmOrderGoesToThePaytmAppAndItsAnswerToTheServersStatusCheck() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // A package named net.one97.paytm is installed in the shadow package manager, so the
            // app finds Paytm on the phone and hands the order to it.
            PackageInfo paytm = new PackageInfo();
            paytm.packageName = "net.one97.paytm";
            paytm.applicationInfo = new ApplicationInfo();
            paytm.applicationInfo.packageName = paytm.packageName;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paytm);
            AppHost host = orderOnTheSecondChannel(server, "paytm");
            PurchaseActivity purchase = host.find(PurchaseActivity.class);
            ServerState.Order order = server.getState().orders.values().iterator().next();
            // The Paytm hand-off is an activity started for a result from PurchaseActivity; the
            // test takes it from the shadow.
            ShadowActivity.IntentForResult started = shadowOf(purchase).getNextStartedActivityForResult();
            assertNotNull(started);
            assertEquals(999, started.requestCode);
            assertEquals("net.one97.paytm", started.intent.getComponent().getPackageName());
            // The bill bundle carries the order id and a transaction token.
            assertEquals(order.orderId, started.intent.getBundleExtra("bill").getString("orderid"));
            assertNotNull(started.intent.getBundleExtra("bill").getString("txnToken"));

            String answer = "{\"ORDERID\":\"" + order.orderId + "\",\"TXNID\":\"T9\",\"BANKTXNID\":\"B9\",\"CHECKSUMHASH\":\"c9\"}";
            // The Paytm app's JSON answer is delivered back to PurchaseActivity as the result of
            // that start.
            shadowOf(purchase).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("response", answer));
            host.run(1500);
            // The status check is logged with bizOrderId; its TXNID arrives as thirdOrderId, and
            // its channel is paytm.
            JsonObject check = lastEvent(server, "bizOrderId", "bizOrderId", order.orderId);
            assertNotNull(check);
            assertEquals("T9", check.get("thirdOrderId").getAsString());
            assertEquals("paytm", check.get("channel").getAsString());
            assertFalse(order.paid);
            assertEquals(0, server.getState().user(UserStore.getUserId()).gold);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** The last event the server logged that holds field and names the order under idField. */
    private static JsonObject lastEvent(ReplacementServer server, String field, String idField, String orderId) {
        // Keeps the last match, so a later event for the same order wins.
        JsonObject found = null;
        // The loop runs over a copy of the event list, so events the server logs meanwhile do not
        // disturb it.
        for (JsonObject e : new ArrayList<>(server.getState().events)) {
            if (e.has(field) && orderId.equals(e.get(idField).getAsString())) {
                found = e;
            }
        }
        return found;
    }

    /** Without Paytm on the phone the order's pay page opens in the app's web page, whose script closes it back to the diamonds page. */
    @Test
    public void webChannelOrderOpensTheServersPayPageInTheAppsWebPage() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            // No Paytm package is installed here, so the same paytm order opens the web pay page
            // instead.
            AppHost host = orderOnTheSecondChannel(server, "paytm");
            ServerState.Order order = server.getState().orders.values().iterator().next();
            host.runUntil(CommonWebPage.class, 5000);
            CommonWebPage page = host.find(CommonWebPage.class);
            assertNotNull(page);
            String url = page.getIntent().getStringExtra(CommonWebPage.WEBVIEW_URL);
            // The pay page is served by the local server on a loopback port, ending in the order's
            // pay path.
            assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/pay?orderId=" + order.orderId));
            assertFalse(order.paid);

            WebView web = page.findViewById(R.id.webview);
            ((PayWebBridge) shadowOf(web).getJavascriptInterface("mobilejs")).close();
            host.run(1000);
            assertNull(host.find(CommonWebPage.class));
            // Closing the web page returns to the diamonds page, with the order still unpaid.
            assertTrue(host.current() instanceof PurchaseActivity);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** A UPI answer still on the device (its send never got through) is sent again from home's poll. */
    @Test
    public void upiAnswerLeftOnTheDeviceIsSentAgainFromHome() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            AppHost host = openHome(server, u -> { });
            // The order is put straight into the server's state, so the resend has an order to
            // name.
            ServerState.Order order = new ServerState.Order();
            order.orderId = "o-left";
            order.userId = UserStore.getUserId();
            order.configId = "gold_100";
            server.getState().orders.put(order.orderId, order);
            DBService db = ServiceLocator.getService(DBService.class);
            // A UPI answer is stored in the local table, as if its first send had not reached the
            // server.
            db.insertPayUpiResultBean(order.orderId, "Status=SUCCESS", "GPay", "com.upi.app");

            // The main looper is advanced by upi_time seconds, 20 when the config has no value, so
            // home's periodic poll runs and resends the stored answer.
            shadowOf(Looper.getMainLooper()).idleFor(Integer.parseInt(server.getState().config("upi_time", "20")), TimeUnit.SECONDS);
            host.run(1500);
            assertNotNull(lastEvent(server, "response", "orderId", "o-left"));
            // After the resend, the local table is empty and the order is still unpaid.
            assertTrue(db.queryPayUpiResultBean().isEmpty());
            assertFalse(order.paid);
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** In a free-card call the help button's dialog leads to the chat pay grid and from the chosen pack to the pay sheet. */
    @Test
    public void chatPayDialogInAFreeCallTakesTheChosenGoldPackToThePaySheet() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        freshPayState();
        try {
            RegisterBean me = AppHost.loginThroughServer();
            ServerState.User user = server.getState().user(me.userInfo.userId);
            // One link card and a free-time config make the call a free-card call.
            user.linkCards = 1;
            server.getState().config.put("linkFreeTimeMills", "600000");
            // Marks the first run of the main screen as done, so launching goes straight to home.
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            // The call arrives by push, so the user must be online on the push server first.
            host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
            ServerState.User anchor = server.getState().user("a0001");
            server.getEndpoints().setAnchorStatus(anchor.userId, ServerState.STATUS_ONLINE);
            // The server places a call from the online anchor to this user, which opens
            // LiveActivity.
            ServerState.Link link = server.getEndpoints().callUser(anchor, user);
            host.runUntil(LiveActivity.class, 8000);
            LiveActivity live = host.find(LiveActivity.class);
            host.run(2000);
            // Accepting the free call joins the link's channel; the wait below ends when the
            // activity's channel equals the link's cname.
            live.findViewById(R.id.iv_free_accpet).performClick();
            host.runUntil(() -> link.cname.equals(live.channel), 8000);
            // The anchor is made to join that channel as the remote peer, using its id as an int
            // uid.
            RtcEngine.remotePeerJoined(link.cname, (int) anchor.id);
            host.run(500);

            // The help button leads to HelperDialog, and its charge button to the call's own pay
            // grid of four packs.
            live.findViewById(R.id.iv_helpmygirl).performClick();
            host.run(500);
            assertTrue(ShadowDialog.getLatestDialog() instanceof HelperDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.iv_go_charge).performClick();
            host.run(1000);
            Dialog grid = ShadowDialog.getLatestDialog();
            assertTrue(grid instanceof io.agora.openlive.dialog.PayDialog);
            RecyclerView packs = grid.findViewById(R.id.recyclerView);
            assertEquals(4, packs.getAdapter().getItemCount());
            // The second pack is chosen through its background view, then the grid's charge button
            // opens the shared pay sheet.
            packs.getChildAt(1).findViewById(R.id.view_bg).performClick();
            host.run(300);
            grid.findViewById(R.id.iv_go_charge).performClick();
            host.run(1000);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof PayDialog);
            assertTrue(sheet.isShowing());
            assertEquals(0, ((PayDialog) sheet).productType);
            assertEquals("500", ((PayDialog) sheet).tvBuyBean.getText().toString());
        } finally {
            AppHost.end();
            server.stop();
            freshPayState();
        }
    }

    /** Leaves the diamonds page, opened from the match tab's gold label, twice without buying. */
    private static void leaveDiamondsPageTwice(AppHost host) {
        // The first leave must bring no special gold offer, the second one must.
        leaveDiamondsPage(host, false);
        leaveDiamondsPage(host, true);
    }

    /** Opens the diamonds page from the match tab's gold label and leaves it without buying. */
    private static void leaveDiamondsPage(AppHost host, boolean offered) {
        // tv_diamonds_num is the gold label that opens the diamonds page.
        host.find(HomeActivity.class).findViewById(R.id.tv_diamonds_num).performClick();
        host.runUntil(PurchaseActivity.class, 3000);
        host.run(500);
        host.find(PurchaseActivity.class).findViewById(R.id.iv_back).performClick();
        host.run(1000);
        assertTrue(host.current() instanceof HomeActivity);
        // offered says whether the leave must end with SpecialGoldDialog as the latest dialog.
        assertEquals(offered, ShadowDialog.getLatestDialog() instanceof SpecialGoldDialog);
    }

    /** The labelled bonuses a VIP card shows: "Diamonds N, Match cards M". */
    private static String bonuses(View card) {
        StringBuilder out = new StringBuilder();
        // Each reward view sits in a row whose child 0 is the label and child 1 the value. The two
        // rows are joined with ", ", e.g. "Diamonds 0, Match cards 1".
        for (int id : new int[] {R.id.tv_diamonds_reward, R.id.tv_match_reward}) {
            ViewGroup line = (ViewGroup) card.findViewById(id).getParent();
            // Each row must be on screen, so a hidden bonus fails rather than reading as text.
            assertTrue(line.isShown());
            out.append(out.length() > 0 ? ", " : "").append(((TextView) line.getChildAt(0)).getText()).append(' ')
                    .append(((TextView) line.getChildAt(1)).getText());
        }
        return out.toString();
    }

    /** A dialog's card sits in the middle of its full-screen frame. */
    private static void assertCentred(View card) {
        View frame = (View) card.getParent();
        // The card must have a width and be narrower than its frame, or the margin checks below
        // would prove nothing.
        assertTrue(card.getWidth() > 0 && card.getWidth() < frame.getWidth());
        // The left margin equals the right margin within one pixel: for a frame 720 wide and a
        // card from 60 to 660, both margins are 60.
        assertEquals(card.getLeft(), frame.getWidth() - card.getRight(), 1);
        assertEquals(card.getTop(), frame.getHeight() - card.getBottom(), 1);
    }

    /**
     * The pay switch, the pay channels and the flag of a shown pay sheet are held for the app's
     * process: a test starts and ends without them.
     */
    private static void freshPayState() throws Exception {
        PlayStore.disconnect();
        // The static pay way lists are cleared, so the next pay sheet loads its channels from its
        // own server's config.
        PayDialog.membershipPayWays = null;
        PayDialog.diamondPayWays = null;
        UserSessionState.isVideoOn = false;
    }

    /** From the match tab's gold label to the diamonds page and its pay sheet for the first pack. */
    private static Dialog openDiamondsPaySheet(AppHost host) {
        host.find(HomeActivity.class).findViewById(R.id.tv_diamonds_num).performClick();
        host.runUntil(PurchaseActivity.class, 3000);
        host.run(1000);
        // Confirming on the diamonds page with the pack chosen by default opens the pay sheet for
        // it.
        host.find(PurchaseActivity.class).findViewById(R.id.tv_confirm).performClick();
        host.run(1000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof PayDialog);
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /** A user offered Play and one other channel pays the first gold pack on that channel. */
    private static AppHost orderOnTheSecondChannel(ReplacementServer server, String channel) {
        // Row 1 of the sheet becomes the given channel, with no bonus on either channel.
        server.getState().config.put("pay_channels", "[{\"payType\": 0, \"payChannel\": \"googleplay\", \"presentRate\": 0},"
                + " {\"payType\": 0, \"payChannel\": \"" + channel + "\", \"presentRate\": 0}]");
        AppHost host = openHome(server, u -> { });
        Dialog sheet = openDiamondsPaySheet(host);
        ((RecyclerView) sheet.findViewById(R.id.recyclerView)).getChildAt(1).performClick();
        host.run(300);
        sheet.findViewById(R.id.tv_confirm).performClick();
        host.run(2000);
        // Confirming closes the sheet and creates exactly one order on the server.
        assertFalse(sheet.isShowing());
        assertEquals(1, server.getState().orders.size());
        return host;
    }

    /**
     * Logs in through the server, sets the new account up on the server, skips the first-run
     * language choice and opens home.
     */
    private static AppHost openHome(ReplacementServer server, Consumer<ServerState.User> setUp) {
        AppHost.loginThroughServer();
        // setUp changes the server's copy of the account before launch, so the app reads the
        // changed account when home loads.
        setUp.accept(server.getState().user(UserStore.getUserId()));
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        // The extra run lets home finish its start-up requests before the test acts.
        host.run(1500);
        assertNotNull(host.find(HomeActivity.class));
        return host;
    }
}
