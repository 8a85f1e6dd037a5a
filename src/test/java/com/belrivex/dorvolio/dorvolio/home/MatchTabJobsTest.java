/*
 * Exercises the random-match tab and the home shell around it against a ReplacementServer started
 * locally. It covers the daily free card, the gates behind the match button for non-VIP users, VIP
 * users and VIP users without gold, the tab's side dialogs, the forced update, the SVIP
 * invitation, black-list pausing, the IM badge and the back key. UserSessionState fields are
 * static and could keep values from an earlier test, so resetSession clears them before each one.
 * The server lives in a field because openHome edits its config or user records between logins.
 * shownDialog and assertPlaceholderShown fail with assertions rather than passing nulls on.
 */
package com.belrivex.dorvolio.dorvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.CommonWebPage;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.CountdownDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DiamondPurchaseDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DownWafaDialog;
import com.belrivex.dorvolio.dorvolio.dialog.DownWafaSuccessDialog;
import com.belrivex.dorvolio.dorvolio.dialog.MatchCardDialog;
import com.belrivex.dorvolio.dorvolio.dialog.NotVipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RandomPopularDialog;
import com.belrivex.dorvolio.dorvolio.dialog.RuleDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SvipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.TomorrowDialog;
import com.belrivex.dorvolio.dorvolio.dialog.UpdateDialog;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import io.agora.openlive.activities.LiveActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The random-match tab (its card, its match button's gates, its small dialogs) and the home shell around it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MatchTabJobsTest {

    /**
     * Each test assigns this before calling openHome, which uses it to black-list the user or
     * extend VIP on the server.
     */
    private ReplacementServer server;

    @Before
    public void resetSession() {
        // Each test starts from zero cards, no pending requests, no unread messages and the first
        // card index; the free-card test, for instance, expects the count to go from 0 to exactly
        // 1.
        UserSessionState.matchCardNum = 0;
        UserSessionState.pendingRequestCount = 0;
        UserSessionState.unreadCount = 0;
        UserSessionState.selectedCardIndex = 0;
        UserSessionState.isVideoOn = false;
    }

    @Test
    public void freeCardIsClaimedOnceADayAndCountedOnTheServer() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(false);
            HomeActivity home = host.find(HomeActivity.class);
            // The same record is asserted again after the claim, so the server must update this
            // object in place when a card is given.
            ServerState.User me = server.getState().user(UserStore.getUserId());
            assertEquals(0, me.matchCards);
            // The claim control shows before the day's card is taken; after the claim
            // tv_receive_tomorrow takes its place.
            assertEquals(View.VISIBLE, home.findViewById(R.id.tv_freecard_get).getVisibility());

            // the pay switch opens Discover first: the user goes to the match tab
            home.findViewById(R.id.cl_tab_1).performClick();
            host.run(300);
            // rl_right claims the card; 1.5 seconds lets the claim answer and the card dialog
            // show.
            home.findViewById(R.id.rl_right).performClick();
            host.run(1500);
            MatchCardDialog card = shownDialog(MatchCardDialog.class);
            // the SVGA views' played (empty) movies leave their placeholders shown
            assertPlaceholderShown(home.findViewById(R.id.svga_match));
            assertPlaceholderShown(home.findViewById(R.id.svga_anchor_avatar));
            assertPlaceholderShown(card.findViewById(R.id.svga_bg_top));
            // After one claim the dialog, the server record and the tab's count all read 1.
            assertEquals("1", ((TextView) card.findViewById(R.id.tv_num)).getText().toString());
            assertEquals(1, me.matchCards);
            assertEquals("1", ((TextView) home.findViewById(R.id.tv_freecard_num)).getText().toString());
            assertEquals(View.VISIBLE, home.findViewById(R.id.tv_receive_tomorrow).getVisibility());

            // A second tap on the same day shows TomorrowDialog and CountdownDialog instead of
            // claiming, so the server count stays at 1.
            home.findViewById(R.id.rl_right).performClick();
            host.run(1000);
            assertNotNull(shownDialog(TomorrowDialog.class));
            assertNotNull(shownDialog(CountdownDialog.class));
            assertEquals(1, me.matchCards);

            // the card dialog's "Get" goes on to the Discover tab (the pay switch is on for this user)
            card.findViewById(R.id.tv_gotit).performClick();
            host.run(500);
            // resetSession set this index to 0, so reading 1 shows that the dialog's button
            // switched the tab.
            assertEquals(1, UserSessionState.selectedCardIndex);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void aHeldCardTakesANonVipUserToTheCallScreen() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(false);
            HomeActivity home = host.find(HomeActivity.class);
            // The claim happens without first opening the match tab, so it works from Discover
            // too.
            home.findViewById(R.id.rl_right).performClick();
            host.run(1500);
            assertFalse(UserStore.isVip());
            // A non-VIP user passes the match gate only because the claim raised the count to 1;
            // with 0 the other home test shows VipDialog instead.
            assertEquals(1, UserSessionState.matchCardNum);

            // the started call screen is not opened here: its endless scrolling rows keep
            // Robolectric's first layout from settling
            home.findViewById(R.id.svga_match).performClick();
            // The intent is only inspected, not consumed: it names LiveActivity and marks the call
            // as coming from the random match.
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(LiveActivity.class.getName(), call.getComponent().getClassName());
            assertEquals("FromRandomMatch", call.getStringExtra("from"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** VIP is set up on the server's user before the app logs in again; the user holds no gold. */
    @Test
    public void aVipWithoutGoldOrCardIsOfferedDiamonds() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(true);
            HomeActivity home = host.find(HomeActivity.class);
            assertTrue(UserStore.isVip());
            // No gold and no card together are the case in which the match button offers diamonds;
            // the diamonds entry is visible for this VIP.
            assertEquals(0, UserStore.getGold());
            assertEquals(0, UserSessionState.matchCardNum);
            assertEquals(View.VISIBLE, home.findViewById(R.id.tv_diamonds_num).getVisibility());

            home.findViewById(R.id.svga_match).performClick();
            host.run(300);
            assertTrue(ShadowDialog.getLatestDialog() instanceof DiamondPurchaseDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * VIP as above, holding the day's free card; the count of match requests the call screen keeps
     * is set to three here, as if its last searches had gone unanswered.
     */
    @Test
    public void aVipWhoseMatchesKeptFailingIsSentToThePopularList() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(true);
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.rl_right).performClick();
            host.run(1500);
            // The count is set after the claim and right before the tap, so nothing done while
            // home loads can change it; with three, the tap shows RandomPopularDialog instead of a
            // call and home stays current.
            UserSessionState.pendingRequestCount = 3;

            home.findViewById(R.id.svga_match).performClick();
            host.run(500);
            RandomPopularDialog popular = shownDialog(RandomPopularDialog.class);
            assertTrue(host.current() instanceof HomeActivity);
            // "Chat now" switches home to Discover: the card index becomes 1 and a visible
            // ViewPageFragment is added.
            popular.findViewById(R.id.tv_chat_now).performClick();
            host.run(500);
            assertEquals(1, UserSessionState.selectedCardIndex);
            assertTrue(home.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof ViewPageFragment && f.isAdded() && !f.isHidden()));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void theTabsOtherTapsOpenRuleSignInDiamondsAndTheDownloadRewardIsClaimed() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(false);
            HomeActivity home = host.find(HomeActivity.class);
            // The question mark opens the rules, sign-in opens NotVipDialog for a non-VIP user,
            // and the diamonds count opens PurchaseActivity.
            home.findViewById(R.id.iv_freecard_question).performClick();
            host.run(300);
            assertNotNull(shownDialog(RuleDialog.class));
            home.findViewById(R.id.iv_sign_in).performClick();
            host.run(300);
            assertNotNull(shownDialog(NotVipDialog.class));
            home.findViewById(R.id.tv_diamonds_num).performClick();
            host.runUntil(PurchaseActivity.class, 3000);
            assertNotNull(host.find(PurchaseActivity.class));
            // Finishing the purchase screen and running half a second brings home back so its
            // download entry can be tapped.
            host.find(PurchaseActivity.class).finish();
            host.run(500);
            assertEquals(View.VISIBLE, home.findViewById(R.id.rl_freecard).getVisibility());
            home.findViewById(R.id.rl_freecard).performClick();
            host.run(300);
            // The download dialog's button starts the download step; the reward is claimed only
            // after the app returns, below.
            shownDialog(DownWafaDialog.class).findViewById(R.id.tv_gotit).performClick();
            host.run(500);

            // back from the download, the reward is claimed on the server
            host.leaveAndReturn();
            // The success dialog is looked up before any further run, so it must already be
            // showing when leaveAndReturn completes.
            DownWafaSuccessDialog success = shownDialog(DownWafaSuccessDialog.class);
            host.run(300);
            assertPlaceholderShown(success.findViewById(R.id.svga_bg_top));
            ServerState.User me = server.getState().user(UserStore.getUserId());
            assertTrue(me.wafaRewarded);
            // The success dialog's count reads "2" for this reward, and the server marks the user
            // as rewarded.
            assertEquals("2", ((TextView) success.findViewById(R.id.tv_num)).getText().toString());
            // the entry hides when the card query made on return answers
            for (int i = 0; i < 50 && home.findViewById(R.id.rl_freecard).getVisibility() != View.GONE; i++) {
                host.run(100);
            }
            assertEquals(View.GONE, home.findViewById(R.id.rl_freecard).getVisibility());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void aNewerForcedVersionInTheConfigAsksForTheUpdate() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            // updateVersion is given a value newer than the app's version, and the test expects
            // the dialog to offer no skip.
            server.getState().config.put("updateVersion", "100000_1");
            openHome(false);
            UpdateDialog update = shownDialog(UpdateDialog.class);
            // skipText being INVISIBLE rather than GONE keeps its space in the layout while it
            // cannot be tapped.
            assertEquals(View.INVISIBLE, update.skipText.getVisibility());
            update.mustUpdateText.performClick();
            Intent market = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals("com.android.vending", market.getPackage());
            assertTrue(market.getData().toString().startsWith("market://details?id="));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** VIP as above; the config's SVIP level is lowered to the new user's level. */
    @Test
    public void aVipAtTheSvipLevelIsInvitedToSvipAndGuidedToItsRow() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            server.getState().config.put("svipCondition", "{\"level\": 0, \"days\": 30, \"diamonds\": 10000}");
            AppHost host = openHome(true);
            // openHome waits two seconds after home appears, so SvipDialog must already be showing
            // by then.
            assertNotNull(shownDialog(SvipDialog.class));

            // the mine tab points at the SVIP row once the popular list's guide has been seen
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.showSlideGuideViewKey, true);
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(1000);
            // The guide is taken as the decor view's last child, so it must sit on top of
            // everything else; it is identified only by its class's simple name.
            ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
            View guide = decor.getChildAt(decor.getChildCount() - 1);
            assertEquals("MaskView", guide.getClass().getSimpleName());
            ((ViewGroup) guide).getChildAt(0).performClick();
            host.runUntil(CommonWebPage.class, 3000);
            Uri page = Uri.parse(host.find(CommonWebPage.class).getIntent().getStringExtra(CommonWebPage.WEBVIEW_URL));
            // A set comparison ignores order but not extras, so the page URL must carry exactly
            // these eight query parameters.
            assertEquals(new HashSet<>(Arrays.asList("token", "userId", "appId", "lang", "time", "uid", "sign", "gold")),
                    page.getQueryParameterNames());
            assertTrue(page.getQueryParameter("time").matches("\\d+"));
            // By this point svipGuideViewKey must be stored as true.
            assertTrue(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.svipGuideViewKey, false));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void aDefaultUserIsNotPausedAndTheAnswerIsKept() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            openHome(false);
            // getBoolean is given a default of true, so reading false proves the app wrote
            // isBackUserKey as false instead of leaving it unset.
            assertFalse(UserSessionState.isMatchPaused);
            assertFalse(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.isBackUserKey, true));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void aBlackListedUserStaysPausedWithoutPaidOffers() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            // Black-listing happens between the first login and the launch, so the paused state is
            // already set when home opens.
            AppHost host = openHome(false, true);
            assertTrue(UserSessionState.isMatchPaused);
            // The default of false here proves isBackUserKey was written as true.
            assertTrue(PrefUtils.getBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.isBackUserKey, false));
            // A paused user gets no free-card download entry.
            assertEquals(View.GONE, host.find(HomeActivity.class).findViewById(R.id.rl_freecard).getVisibility());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void anIncomingImMessageShowsOnTheMessageTabBadge() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(false);
            HomeActivity home = host.find(HomeActivity.class);
            // The badge is read from home's own tab bar, not from the message fragment.
            TextView badge = home.findViewById(R.id.tv_message_num);
            // A private text message is inserted as incoming in conversation "a0001"; the badge
            // must then be visible with a count of at least one, which leaves room for other
            // unread messages.
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "a0001", "a0001",
                    TextMessage.obtain("hi"), null);
            host.run(500);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertTrue(Integer.parseInt(badge.getText().toString()) >= 1);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void backOnHomeGoesToTheLauncher() throws Exception {
        server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(false);
            // Back on home starts the launcher with ACTION_MAIN and CATEGORY_HOME instead of
            // finishing, so the activity is not finishing afterwards.
            host.find(HomeActivity.class).onBackPressed();
            Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(Intent.ACTION_MAIN, launcher.getAction());
            assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
            assertFalse(host.find(HomeActivity.class).isFinishing());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Logs in through the server (a VIP user is made VIP on the server's side and logs in again),
     * skips the first-run language choice and opens home, waiting for the match tab's first answers.
     */
    private AppHost openHome(boolean vip) {
        return openHome(vip, false);
    }

    /** As above; a paused user is put on the server's black list after its first login. */
    private AppHost openHome(boolean vip, boolean paused) {
        // The first login creates the server user whose id is needed both for the black list and
        // for the VIP expiry.
        RegisterBean me = AppHost.loginThroughServer();
        if (paused) {
            // The black_list entry is set to this single user id.
            server.getState().config.put("black_list", me.userInfo.userId);
        }
        if (vip) {
            // The expiry is set one day (86400000 ms) ahead, and a second login fetches the user
            // with it before home is launched.
            server.getState().user(me.userInfo.userId).vipExpire = System.currentTimeMillis() + 86400000L;
            AppHost.loginThroughServer();
        }
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        assertNotNull(host.find(HomeActivity.class));
        // Unlike the home test's helper, no fragment is awaited: the fixed two seconds is all, and
        // tests read the tab's views right after it.
        host.run(2000);
        return host;
    }

    /** An SVGA view after SvgaLoader played its movie: shown, its placeholder as background. */
    private static void assertPlaceholderShown(SVGAImageView view) {
        // An SVGADrawable, a background and a shown view must all hold together; any one missing
        // fails.
        assertTrue(view.getDrawable() instanceof SVGADrawable);
        assertNotNull(view.getBackground());
        assertTrue(view.isShown());
    }

    /** The latest shown dialog of the given type. */
    private static <D extends Dialog> D shownDialog(Class<D> type) {
        // Later matches overwrite earlier ones, so the last showing dialog of the type wins, and
        // dismissed ones are skipped through isShowing.
        D found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        // The message names the missing dialog type, so a failure reads, for example, "RuleDialog
        // is not shown".
        assertNotNull(type.getSimpleName() + " is not shown", found);
        return found;
    }
}
