/*
 * Drives the app's call screen, LiveActivity, under Robolectric against a replacement server
 * started fresh before each test. Every test first sets the server's side: a user's gold, VIP
 * expiry or cards, config keys for timeouts, free time and billing period, and anchor status. It
 * then opens home through the welcome and language screens and reaches a call by the anchor's
 * profile, by a server-made incoming call, or by random match. Time moves through AppHost run and
 * runUntil and by idling the main looper. Outcomes are read from views and dialogs, from the
 * server's links, users, events, appraisals and orders, and from the local chat history.
 */
package io.agora.openlive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.PushServer;
import backend.ReplacementServer;
import backend.ServerState;

import com.android.billingclient.api.BillingClient;
import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.dialog.AnchorEvaluateDialog;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;
import com.telritix.metu.PlayStore;
import com.telritix.metu.R;

import io.agora.openlive.dialog.ChatGirlDialog;
import io.agora.openlive.dialog.MatchTimeoutDialog;
import io.agora.openlive.dialog.PriceDialog;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import whh.gift.GiftMap;
import whh.gift.GiftPopView;

/**
 * Call flows against the replacement server: timeouts, the anchor's answers pushed over the socket,
 * the free call panel, random match, robot calls, gifts and balance pushes in a call. Gold, VIP
 * time and cards are set on the server's user before the app asks for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CallFlowJobsTest {

    /**
     * Made anew in startServer for every test, so links, orders and events never carry over.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        server.start();
        // These session fields are static, so a value left by an earlier test would still be
        // there; each is put back to its starting value.
        UserSessionState.isVideoOn = false;
        UserSessionState.isOnline = false;
        UserSessionState.chatServerHost = null;
        UserSessionState.chatServerPath = null;
        UserSessionState.pendingRequestCount = 0;
        // the socket pushes' repeat gates: a push of the test before must not hold back this one's
        UserSessionState.matchEndTime = 0;
        UserSessionState.matchDuration = 0;
        UserSessionState.lastCallTime = 0;
        UserSessionState.lastMatchTime = 0;
        // The match screen and the gift panel run endless animations: frames come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Storage, camera and microphone are granted up front so the call and match screens find
        // them already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() throws Exception {
        // The hosted app ends before the server stops; disconnect runs after every test, also
        // those that never connected a store.
        AppHost.end();
        server.stop();
        PlayStore.disconnect();
    }

    @Test
    public void anUnansweredCallEndsAfterAMinuteWithANotAnsweredNote() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User anchor = onlineAnchor();
        AppHost host = openHome(me);
        LiveActivity live = callFromProfile(host, anchor);
        // This caller is not made VIP, and the price dialog is expected within 3.5 s.
        host.run(3500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PriceDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Moves the main looper's clock on by a full minute at once, running all that falls due,
        // which is when the unanswered call must give up.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        host.run(500);
        assertNull(host.find(LiveActivity.class));
        assertTrue(live.isFinishing());
        // The not-answered note is looked up in the local chat with the anchor, keyed by the
        // anchor's numeric id as a string.
        assertTrue(texts(host, String.valueOf(anchor.id)).contains(live.getString(R.string.dorvolio_not_answer)));
    }

    @Test
    public void theAnchorWithdrawingARingingCallDeclinesIt() {
        RegisterBean me = AppHost.loginThroughServer();
        vip(me, 1000);
        ServerState.User anchor = onlineAnchor();
        // 600000 ms is ten minutes, so the server's anchor never answers inside the test and the
        // link stays in the calling state asserted below.
        server.getState().config.put("anchor_answer_ms", "600000");
        AppHost host = openHome(me);
        LiveActivity live = callFromProfile(host, anchor);
        ServerState.Link link = waitForLink(host, me);
        assertEquals("calling", link.state);

        // Hanging up on the server while the link still rings must reach the app as a decline: a
        // toast, a finished screen and a cancel note.
        server.getEndpoints().anchorHangsUp(link.liveId);
        host.runUntil(live::isFinishing, 8000);
        assertEquals(live.getString(R.string.str_call_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
        assertTrue(texts(host, String.valueOf(anchor.id)).contains(live.getString(R.string.dorvolio_cancel)));
    }

    @Test
    public void theAnchorHangingUpEndsTheCallAndTheAnchorIsRated() throws Exception {
        RegisterBean me = AppHost.loginThroughServer();
        vip(me, 1000);
        ServerState.User anchor = onlineAnchor();
        AppHost host = openHome(me);
        LiveActivity live = callFromProfile(host, anchor);
        ServerState.Link link = waitForLink(host, me);
        // Waits until the server marks the link live and the app has joined the same channel name.
        host.runUntil(() -> "live".equals(link.state) && link.cname.equals(live.channel), 8000);
        // Signals the anchor joining the RTC channel, with the anchor's numeric id cast to int as
        // the peer uid.
        RtcEngine.remotePeerJoined(link.cname, (int) anchor.id);
        host.run(1500);

        server.getEndpoints().anchorHangsUp(link.liveId);
        host.runUntil(() -> host.find(LiveActivity.class) == null, 8000);
        assertTrue(live.isFinishing());
        assertNull(host.find(LiveActivity.class));
        // The rating dialog is waited for on its own, after the call screen is gone, for up to 5
        // s.
        host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AnchorEvaluateDialog, 5000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AnchorEvaluateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A tap on like is expected to send an appraisal with score 1 for this anchor.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_like).performClick();
        host.runUntil(() -> !server.getState().appraisals.isEmpty(), 5000);
        JsonObject appraisal = server.getState().appraisals.get(0);
        assertEquals(String.valueOf(anchor.id), appraisal.get("anchorUid").getAsString());
        assertEquals(1, appraisal.get("score").getAsInt());
    }

    @Test
    public void rejectingAnIncomingCallRefusesItOnTheServer() {
        RegisterBean me = AppHost.loginThroughServer();
        AppHost host = openHome(me);
        ServerState.User anchor = onlineAnchor();
        // The server starts a call to this user and returns its link; the app learns of it by push
        // and opens LiveActivity.
        ServerState.Link link = server.getEndpoints().callUser(anchor, server.getState().user(me.userInfo.userId));
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        assertNotNull(live);
        host.run(2000);
        live.findViewById(R.id.live_onetoone_lianmai_cut).performClick();
        // Tapping the cut button must turn the server's link to refused and close the call screen.
        host.runUntil(() -> "refused".equals(link.state) && host.find(LiveActivity.class) == null, 5000);
        assertEquals("refused", link.state);
        assertNull(host.find(LiveActivity.class));
        assertTrue(texts(host, String.valueOf(anchor.id)).contains(live.getString(R.string.dorvolio_rejected)));
    }

    @Test
    public void anIncomingCallLeftUnansweredEndsAfterAMinuteWithARejectedNote() {
        RegisterBean me = AppHost.loginThroughServer();
        // The server's ring timeout is pushed out to ten minutes so only the app's own one-minute
        // limit can end the call.
        server.getState().config.put("ring_timeout_ms", "600000");
        AppHost host = openHome(me);
        ServerState.User anchor = onlineAnchor();
        server.getEndpoints().callUser(anchor, server.getState().user(me.userInfo.userId));
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        assertNotNull(live);
        assertEquals("FromLianMai", live.from);
        host.run(2000);
        // 2 s of run time plus 50 s of idling leave the call just short of a minute, so the screen
        // must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        assertNotNull(host.find(LiveActivity.class));

        // Ten more seconds reach the minute: the incoming call ends and a rejected note goes to
        // the chat.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        host.run(500);
        assertNull(host.find(LiveActivity.class));
        assertTrue(live.isFinishing());
        assertTrue(texts(host, String.valueOf(anchor.id)).contains(live.getString(R.string.dorvolio_rejected)));
    }

    @Test
    public void aFreeCallCardCallCountsDownAndAsksForGoldOnTheWay() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User user = server.getState().user(me.userInfo.userId);
        // One link card and ten minutes of free time, set before home loads the user, make the
        // incoming call show the free call panel.
        user.linkCards = 1;
        server.getState().config.put("linkFreeTimeMills", "600000");
        AppHost host = openHome(me);
        ServerState.User anchor = onlineAnchor();
        ServerState.Link link = server.getEndpoints().callUser(anchor, user);
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        host.run(2000);
        assertNotNull(live.freeCallPanel);
        assertEquals(View.VISIBLE, live.findViewById(R.id.view_freelinkparent).getVisibility());

        live.findViewById(R.id.iv_free_accpet).performClick();
        // Waits for both the channel join and the card use before the server's counts are checked.
        host.runUntil(() -> link.cname.equals(live.channel) && live.cardConsumed, 8000);
        assertEquals("live", link.state);
        // The server took the one card: 1 became 0.
        assertEquals(0, user.linkCards);
        assertTrue(live.cardConsumed);
        RtcEngine.remotePeerJoined(link.cname, (int) anchor.id);
        host.run(500);
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_countdowntime).getVisibility());

        FreeCallPanel panel = live.freeCallPanel;
        // Each seconds call moves the clock up to 60 s and stops as soon as its dialog shows, so
        // the recharge, low balance and chat-girl dialogs must each appear within a minute of the
        // previous one.
        assertTrue(seconds(() -> panel.rechargeDialog != null && panel.rechargeDialog.isShowing(), 60));
        assertTrue(seconds(() -> panel.lowBalanceDialog != null && panel.lowBalanceDialog.isShowing(), 60));
        assertTrue(seconds(() -> ShadowDialog.getLatestDialog() instanceof ChatGirlDialog, 60));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Three recharge-reminder events naming this anchor must reach the server.
        host.runUntil(() -> reminders(anchor) == 3, 5000);
        assertEquals(3, reminders(anchor));
    }

    @Test
    public void aRandomMatchTakesACardJoinsTheChannelAndLeavingEndsTheBilling() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User user = server.getState().user(me.userInfo.userId);
        // One match card, 1000 gold, 1 s of free time and a 2 s billing period make billing start
        // soon after the match connects, so gold falls below 1000 within the 8 s wait.
        user.matchCards = 1;
        user.gold = 1000;
        server.getState().config.put("linkFreeTimeMills", "1000");
        server.getState().config.put("billingPeriodMs", "2000");
        onlineAnchor();
        AppHost host = openHome(me);
        // The match starts only after home shows the one card, so it is not begun with a count of
        // zero.
        host.runUntil(() -> UserSessionState.matchCardNum == 1, 5000);
        LiveActivity live = startMatch(host);
        ServerState.Link link = waitForLink(host, me);
        host.runUntil(() -> link.cname.equals(live.channel) && user.gold < 1000, 8000);
        assertEquals(0, user.matchCards);
        assertEquals("live", link.state);
        assertEquals(link.cname, live.channel);
        assertTrue(user.gold < 1000);
        // Random match chooses the anchor, so its id is taken from the link's anchorUserId rather
        // than from a0001.
        RtcEngine.remotePeerJoined(link.cname, (int) server.getState().user(link.anchorUserId).id);
        host.run(1000);
        assertEquals(View.GONE, live.findViewById(R.id.parent_match).getVisibility());

        // Leaving by back must end the link on the server; the gold left is noted once it has
        // ended.
        live.onBackPressed();
        host.runUntil(() -> !"live".equals(link.state), 5000);
        long left = user.gold;
        // Five seconds span more than two 2 s billing periods, so any billing still running would
        // lower the gold.
        host.run(5000);
        assertTrue(!"live".equals(link.state));
        assertEquals(left, user.gold);
    }

    @Test
    public void aSecondCallDuringACallIsRefusedAndTheFirstGoesOn() {
        RegisterBean me = AppHost.loginThroughServer();
        vip(me, 1000);
        ServerState.User anchor = onlineAnchor();
        AppHost host = openHome(me);
        LiveActivity live = liveCall(host, me, anchor);
        ServerState.Link link = waitForLink(host, me);
        // Another user, a0002, from the server's state, whose call request arrives during the live
        // call.
        ServerState.User other = server.getState().user("a0002");
        // The link request is pushed by hand with its own channel ch-2 and live id l-2; Gson
        // parses the unquoted keys and single-quoted strings because fromJson reads leniently.
        server.getPushServer().push(me.userInfo.userId, PushServer.PUSH_LINK_REQUEST, new Gson().fromJson("{uid:'"
                + other.id + "',userId:'" + other.userId + "',appId:'" + other.appId + "',cname:'ch-2',liveId:'l-2',"
                + "lianmaiType:'1',eventTime:" + System.currentTimeMillis() + "}", JsonObject.class));
        // No unacked pushes left means the app received and acknowledged the request; the 2 s
        // after it give any reaction time to show.
        host.runUntil(() -> server.getPushServer().unacked(me.userInfo.userId) == 0, 5000);
        host.run(2000);
        assertEquals("live", link.state);
        assertTrue(host.current() == live);
    }

    @Test
    public void aRandomMatchWithNoAnchorFreeShowsTheFailView() {
        RegisterBean me = AppHost.loginThroughServer();
        server.getState().user(me.userInfo.userId).matchCards = 1;
        // Every anchor is set offline so the match has no one to find.
        for (ServerState.User u : server.getState().users.values()) {
            if (u.isAnchor()) {
                server.getEndpoints().setAnchorStatus(u.userId, ServerState.STATUS_OFFLINE);
            }
        }
        AppHost host = openHome(me);
        host.runUntil(() -> UserSessionState.matchCardNum == 1, 5000);
        LiveActivity live = startMatch(host);
        View buy = live.findViewById(R.id.tv_buy_line_parent);
        host.runUntil(() -> buy.getVisibility() == View.VISIBLE, 8000);
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.ll_searchParent).getVisibility());
        // A failed match must leave the one card unspent.
        assertEquals(1, server.getState().user(me.userInfo.userId).matchCards);
    }

    @Test
    public void aRandomMatchThatNeverGetsAnAnswerShowsTheTimeoutDialog() {
        RegisterBean me = AppHost.loginThroughServer();
        server.getState().user(me.userInfo.userId).matchCards = 1;
        AppHost host = openHome(me);
        host.runUntil(() -> UserSessionState.matchCardNum == 1, 5000);
        // Stopping the server after home has loaded makes every match request fail, so the screen
        // keeps retrying.
        server.stop();
        LiveActivity live = startMatch(host);
        host.runUntil(() -> live.matchUi.moreThanFiveDialog != null, 30000);
        // The timeout dialog is expected only after more than five failed requests.
        assertTrue(live.matchUi.requestCount > 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MatchTimeoutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aHungUpCallIsFollowedByARobotCallThatCanBeDeclined() {
        RegisterBean me = AppHost.loginThroughServer();
        // Config set on the server before home opens, for the robot call this test expects after
        // the hang-up.
        server.getState().config.put("robotACallFromStatusAndSelfCall", "100");
        ServerState.User anchor = onlineAnchor();
        AppHost host = openHome(me);
        LiveActivity live = callFromProfile(host, anchor);
        host.run(1500);
        // Hangs up the outgoing call from the center cut button 1.5 s in.
        live.findViewById(R.id.live_onetoone_lianmai_cut_center).performClick();
        host.run(1000);
        assertNull(host.find(LiveActivity.class));

        // Ten idle seconds let the robot call fall due; it must come from the same anchor, as
        // otherVsId shows.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity robot = host.find(LiveActivity.class);
        assertNotNull(robot);
        assertEquals("FromRobotCall", robot.from);
        assertEquals(String.valueOf(anchor.id), robot.otherVsId);
        host.run(2000);
        // Declining the robot call closes it and leaves a rejected note in the anchor's chat.
        robot.findViewById(R.id.live_onetoone_lianmai_cut).performClick();
        host.run(1000);
        assertNull(host.find(LiveActivity.class));
        assertTrue(texts(host, String.valueOf(anchor.id)).contains(robot.getString(R.string.dorvolio_rejected)));
    }

    @Test
    public void aGiftSentInACallIsPaidOnTheServerAndItsEffectPlays() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User user = vip(me, 2000);
        ServerState.User anchor = onlineAnchor();
        AppHost host = openHome(me);
        LiveActivity live = liveCall(host, me, anchor);
        long before = user.gold;

        live.findViewById(R.id.iv_gift).performClick();
        GiftPopView pop = waitForGiftPanel(host, live);
        RecyclerView grid = pop.getView().findViewById(R.id.recyclerView_gift);
        List<?> gifts = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        // Finds the grid index of the gift whose goods id is 4; if several match, the last wins,
        // and crown stays -1 if none does.
        int crown = -1;
        for (int i = 0; i < gifts.size(); i++) {
            GiftMap g = (GiftMap) gifts.get(i);
            if (g != null && g.goodsDto != null && "4".equals(g.goodsDto.id)) {
                crown = i;
            }
        }
        // findViewHolderForAdapterPosition returns only a holder already laid out, which the extra
        // 500 ms in waitForGiftPanel gives time for.
        grid.findViewHolderForAdapterPosition(crown).itemView.performClick();
        host.run(300);
        pop.getView().findViewById(R.id.tv_gift_send).performClick();
        host.runUntil(() -> user.gold < before, 5000);
        // Exactly 500 gold is taken for the gift, measured from the gold held just before it was
        // sent.
        assertEquals(before - 500, user.gold);
        host.runUntil(() -> live.findViewById(R.id.giftView).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.giftView).getVisibility());
        // The panel's coin label must show the server's new gold.
        assertEquals(String.valueOf(user.gold), ((TextView) pop.getView().findViewById(R.id.tv_coins)).getText().toString());
    }

    @Test
    public void aGiftDearerThanTheGoldLeftOpensThePurchasePageAndGoldBoughtThereShowsOnThePanel() throws Exception {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User anchor = onlineAnchor();
        // Gold is set to the anchor's price plus 5, so after the call's first charge exactly 5 is
        // left, as checked below.
        ServerState.User user = vip(me, anchor.price + 5);
        // the pay sheet signs the receipt itself: home's periodic sign (every upi_time s) stays out of the way
        server.getState().config.put("upi_time", "3600");
        AppHost host = openHome(me);
        LiveActivity live = liveCall(host, me, anchor);
        assertEquals(5, user.gold);
        // Connects the test's Play billing store for in-app products before the purchase page
        // needs it.
        PlayStore play = PlayStore.connect(host, BillingClient.SkuType.INAPP);

        live.findViewById(R.id.iv_gift).performClick();
        GiftPopView pop = waitForGiftPanel(host, live);
        // With 5 gold the send fails: a not-enough toast shows, the purchase page opens, and the
        // server's gold stays 5.
        pop.getView().findViewById(R.id.tv_gift_send).performClick();
        host.runUntil(PurchaseActivity.class, 5000);
        assertNotNull(host.find(PurchaseActivity.class));
        assertEquals(live.getString(R.string.money_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(5, user.gold);

        host.find(PurchaseActivity.class).findViewById(R.id.tv_confirm).performClick();
        host.run(1000);
        // Picks Google in the pay-method dialog and confirms, which makes the server record an
        // order.
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_google).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        host.runUntil(() -> !server.getState().orders.isEmpty(), 5000);
        ServerState.Order order = server.getState().orders.values().iterator().next();
        // The receipt is marked valid on the server before the store reports the payment with it.
        server.markReceiptValid("play-receipt-3");
        play.pay(host, order, "play-receipt-3");
        TextView coins = pop.getView().findViewById(R.id.tv_coins);
        host.runUntil(() -> coins.getText().toString().equals(String.valueOf(user.gold)) && user.gold > 5, 8000);
        // The purchase adds 100 to the 5 held, and the open gift panel shows the new total while
        // the call stays on.
        assertEquals(105, user.gold);
        assertEquals("105", coins.getText().toString());
        assertEquals(live, host.find(LiveActivity.class));
    }

    @Test
    public void balancePushesInACallShowTheGoldAndWhenItRunsOutTheCallEnds() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User anchor = onlineAnchor();
        // Gold equal to the anchor's price, billed every 3 s, drops to 0 and the balance push
        // shows it.
        ServerState.User user = vip(me, anchor.price);
        server.getState().config.put("billingPeriodMs", "3000");
        AppHost host = openHome(me);
        LiveActivity live = liveCall(host, me, anchor);
        TextView gold = live.findViewById(R.id.tv_diamonds_num);
        host.runUntil(() -> "0".equals(gold.getText().toString()), 8000);
        assertEquals("0", gold.getText().toString());

        // With no gold left the call finishes and shows its tv_content2 note, and the server's
        // gold stays at 0.
        host.runUntil(() -> live.isFinishing(), 8000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_content2).getVisibility());
        assertTrue(live.isFinishing());
        assertEquals(0, user.gold);
    }

    // ---------------------------------------------------------------- helpers

    /** Moves the clock on second by second, running what falls due on the way, until done. */
    private static boolean seconds(java.util.function.BooleanSupplier done, int max) {
        // Checks done before each one-second step and stops early; with max 60 the clock moves at
        // most 60 s, and the last check decides the result.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        return done.getAsBoolean();
    }

    /** The recharge reminders the server got for calls with this anchor. */
    private int reminders(ServerState.User anchor) {
        int n = 0;
        // Holds the events list's lock while counting, since server threads may add to it during
        // the read.
        synchronized (server.getState().events) {
            for (JsonObject e : server.getState().events) {
                if (e.has("anchorUserId") && anchor.userId.equals(e.get("anchorUserId").getAsString())) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Opens the app logged in; the first home asks the language once, picked on its screen. */
    private AppHost openHome(RegisterBean me) {
        // After login the first home asks for the language, so the wait is for that screen and the
        // first language is picked.
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LanguageSelectActivity.class, 8000);
        host.current().findViewById(R.id.rl_language_1).performClick();
        host.current().findViewById(R.id.tv_start_language).performClick();
        host.runUntil(HomeActivity.class, 5000);
        // Waits until the push server sees this user's socket online, so later pushes and
        // server-made calls reach the app.
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        return host;
    }

    private ServerState.User onlineAnchor() {
        // a0001 is the anchor every profile call here uses; it is set online on the server.
        ServerState.User anchor = server.getState().user("a0001");
        server.getEndpoints().setAnchorStatus(anchor.userId, ServerState.STATUS_ONLINE);
        return anchor;
    }

    /** A VIP with this gold, set on the server's user before the app loads it. */
    private ServerState.User vip(RegisterBean me, long gold) {
        ServerState.User user = server.getState().user(me.userInfo.userId);
        // 86400000 ms is one day of VIP from now.
        user.vipExpire = System.currentTimeMillis() + 86400000L;
        user.gold = gold;
        return user;
    }

    /** Opens the anchor's profile and taps its call button. */
    private static LiveActivity callFromProfile(AppHost host, ServerState.User anchor) {
        // Opens the profile for the anchor's userId and appId from the current screen.
        ActivityLauncher.startPersonalActivity(host.current(), anchor.userId, false, anchor.appId, "pupularfragment");
        host.runUntil(PersonalActivity.class, 5000);
        // Two seconds let the profile load before the call button is tapped.
        host.run(2000);
        host.current().findViewById(R.id.cl_call_me).performClick();
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        // On failure the message names the current screen and its texts.
        assertNotNull(host.current() + " " + host.texts(), live);
        assertEquals("FromMySelfCall", live.from);
        return live;
    }

    /** A VIP's call from the anchor's profile, answered, with the anchor in the channel. */
    private LiveActivity liveCall(AppHost host, RegisterBean me, ServerState.User anchor) {
        LiveActivity live = callFromProfile(host, anchor);
        ServerState.Link link = waitForLink(host, me);
        // The call counts as answered once the server's link is live and the app is in the same
        // channel.
        host.runUntil(() -> "live".equals(link.state) && link.cname.equals(live.channel), 8000);
        RtcEngine.remotePeerJoined(link.cname, (int) anchor.id);
        host.run(1500);
        // The gift button showing confirms the call screen reached its in-call state.
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_gift).getVisibility());
        return live;
    }

    private static LiveActivity startMatch(AppHost host) {
        HomeActivity home = host.find(HomeActivity.class);
        // The match view may not be in home's layout at first, so it is waited for before the tap.
        host.runUntil(() -> home.findViewById(R.id.svga_match) != null, 5000);
        assertNotNull(host.current() + " " + host.texts(), home.findViewById(R.id.svga_match));
        home.findViewById(R.id.svga_match).performClick();
        host.runUntil(LiveActivity.class, 5000);
        LiveActivity live = host.find(LiveActivity.class);
        assertNotNull(host.current() + " " + host.texts(), live);
        assertEquals("FromRandomMatch", live.from);
        return live;
    }

    private static GiftPopView waitForGiftPanel(AppHost host, LiveActivity live) {
        // The gift panel is a fragment found by its GiftPopView tag once the gift button has been
        // tapped.
        host.runUntil(() -> live.getSupportFragmentManager().findFragmentByTag("GiftPopView") != null, 5000);
        GiftPopView pop = (GiftPopView) live.getSupportFragmentManager().findFragmentByTag("GiftPopView");
        assertNotNull(pop);
        host.run(500);
        return pop;
    }

    private ServerState.Link waitForLink(AppHost host, RegisterBean me) {
        // A one-slot array holds the result because the lambda can only read effectively final
        // locals.
        ServerState.Link[] found = new ServerState.Link[1];
        host.runUntil(() -> {
            // Scans every server link and keeps the last one whose userId is this user's; the wait
            // ends once one is found.
            for (ServerState.Link l : server.getState().links.values()) {
                if (me.userInfo.userId.equals(l.userId)) {
                    found[0] = l;
                }
            }
            return found[0] != null;
        }, 8000);
        assertNotNull(found[0]);
        return found[0];
    }

    /** The texts of the local conversation with this user, newest first. */
    private static List<String> texts(AppHost host, String targetId) {
        List<String> out = new ArrayList<>();
        // Asks for up to 20 messages starting from the newest, with -1 as the start id; the
        // callback fills out, and an error leaves it empty.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 20,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message m : messages) {
                            if (m.getContent() instanceof TextMessage) {
                                out.add(((TextMessage) m.getContent()).getContent());
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // 300 ms of run time let the callback deliver; whatever it has added by then is returned.
        host.run(300);
        return out;
    }
}
