/*
 * Drives the app under Robolectric against a local ReplacementServer. Each test starts the server,
 * logs in through it, waits for HomeActivity, then opens one page and checks the server state and
 * UserStore afterwards. The VIP and diamonds tests open PayDialog from the page's confirm button,
 * choose the rb_google option and confirm, then compare the server's order count before and after.
 * They show that one order is added while gold and vipExpire stay unchanged, because nothing marks
 * the order paid. The sign-in test checks that a non-VIP user gets NotVipDialog and no gold.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.NotVipDialog;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.dorvolio.pay.PayDialog;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The VIP and diamonds pages, their pay sheet and the unpaid Play purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PurchaseJobsTest {

    @Test
    public void vipPageShowsServerProductsAndAnUnpaidPlayOrderLeavesTheUserNotVip() throws Exception {
        ReplacementServer server = new ReplacementServer();
        // The server runs before the login because the login goes through it; the finally block
        // stops it even when an assertion fails.
        server.start();
        try {
            AppHost.loginThroughServer();
            // runUntil keeps running the app until HomeActivity is current, with 5000 as its
            // limit.
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startVipActivity();
            host.runUntil(VipActivity.class, 3000);
            VipActivity vip = host.find(VipActivity.class);
            // Gives the page time to load the server's products before the list is read.
            host.run(1000);
            RecyclerView list = vip.findViewById(R.id.recyclerView);
            // A non-null adapter shows the list was bound before its cards are inspected.
            assertNotNull(list.getAdapter());
            // the selected first card and the third card read the seed products' names and prices
            assertEquals("1 Week ₹299", text(list.getChildAt(0), R.id.tv_number, R.id.tv_day, R.id.tv_desc));
            // The third card uses its own view ids. The text helper joins the three views with
            // single spaces, so the expected string reads number, unit and price in that order.
            assertEquals("3 Months ₹1999", text(list.getChildAt(2), R.id.tv_number_2, R.id.tv_day2, R.id.tv_name_2));

            vip.findViewById(R.id.tv_confirm).performClick();
            host.run(1000);
            // ShadowDialog.getLatestDialog returns the most recently shown dialog, which is the
            // sheet the confirm click opened.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof PayDialog);
            assertTrue(sheet.isShowing());

            // The count is taken before the confirm click, so the later check is a difference of
            // one and does not depend on how many orders the server already holds.
            int orders = server.getState().orders.size();
            sheet.findViewById(R.id.rb_google).performClick();
            sheet.findViewById(R.id.tv_confirm).performClick();
            host.run(2000);
            // payMode is private, so it is read by reflection after the confirm click.
            java.lang.reflect.Field payMode = PayDialog.class.getDeclaredField("payMode");
            payMode.setAccessible(true);
            assertEquals(0, payMode.getInt(sheet)); // the Google Play channel
            assertEquals(orders + 1, server.getState().orders.size());
            ServerState.User user = server.getState().user(UserStore.getUserId());
            // Every order on the server must belong to this user and be unpaid, including any that
            // existed before the test.
            for (ServerState.Order o : server.getState().orders.values()) {
                assertEquals(user.userId, o.userId);
                assertFalse(o.paid);
            }
            // With no paid order, gold and vipExpire stay 0 on the server and UserStore still
            // reports the user as not VIP.
            assertEquals(0, user.gold);
            assertEquals(0, user.vipExpire);
            assertFalse(UserStore.isVip());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void diamondsPageShowsServerProductsAndBalanceAndBuyOpensThePaySheet() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost.loginThroughServer();
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ServerState.User user = server.getState().user(UserStore.getUserId());
            // This sets the server-side balance before the page opens. The page must load it as
            // "37", and the same user object is read again after the order.
            user.gold = 37;
            ActivityLauncher.startPurchaseActivity(host.current(), "0", 0);
            host.runUntil(PurchaseActivity.class, 3000);
            PurchaseActivity page = host.find(PurchaseActivity.class);
            host.run(1000);
            RecyclerView list = page.findViewById(R.id.recyclerView);
            assertTrue(list.getAdapter().getItemCount() > 0);
            // Only the first pack's cell is checked for a visible, full-height price.
            assertPriceShown(list.getChildAt(0));
            assertEquals("37", ((TextView) page.findViewById(R.id.tv_balance)).getText().toString());

            page.findViewById(R.id.tv_confirm).performClick();
            host.run(1000);
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof PayDialog);
            assertTrue(sheet.isShowing());
            int orders = server.getState().orders.size();
            sheet.findViewById(R.id.rb_google).performClick();
            sheet.findViewById(R.id.tv_confirm).performClick();
            host.run(2000);
            assertEquals(orders + 1, server.getState().orders.size());
            // Creating an unpaid order must leave the balance at the 37 set above.
            assertEquals(37, user.gold);
            assertEquals(0, user.vipExpire);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void dailySignInOfANonVipUserShowsTheNotVipDialog() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost.loginThroughServer();
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            // Lets the home screen settle before the VIP state is read.
            host.run(500);
            assertFalse(UserStore.isVip());
            HomeActivity home = host.find(HomeActivity.class);
            // Switches to the tab whose iv_sign_in button is clicked next.
            home.findViewById(R.id.cl_tab_1).performClick();
            host.run(1000);
            home.findViewById(R.id.iv_sign_in).performClick();
            host.run(500);
            assertTrue(ShadowDialog.getLatestDialog() instanceof NotVipDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The sign-in was refused, so no gold reached the server-side user.
            assertEquals(0, server.getState().user(UserStore.getUserId()).gold);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** A pack's price is shown at its full text height in the cell the code gives the pack. */
    static void assertPriceShown(View pack) {
        TextView price = pack.findViewById(R.id.tv_price);
        // The price must be visible, have text, and have a positive line height, so the height
        // check below is meaningful.
        assertTrue(price.isShown() && price.getText().length() > 0 && price.getLineHeight() > 0);
        // The message shows the measured sizes, e.g. "20 px < 24" when the cell clips the price to
        // 20 px with a 24 px line.
        assertTrue(price.getHeight() + " px < " + price.getLineHeight(), price.getHeight() >= price.getLineHeight());
    }

    /**
     * Reads three TextViews in one card and joins their texts with single spaces, in the order
     * number, unit, price.
     */
    private static String text(View card, int number, int unit, int price) {
        return ((TextView) card.findViewById(number)).getText() + " " + ((TextView) card.findViewById(unit)).getText()
                + " " + ((TextView) card.findViewById(price)).getText();
    }
}
