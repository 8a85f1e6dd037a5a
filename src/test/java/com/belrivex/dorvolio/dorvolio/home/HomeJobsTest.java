/*
 * Drives the home screen under Robolectric against a ReplacementServer started locally for each
 * test. It checks which fragment the tab bar shows, the match tab's VIP gate, the mine tab's user
 * data and the games tab for non-VIP and VIP users. Every test opens home through openHome, which
 * logs in through the server and launches WelcomeActivity. Each test then clicks views and
 * advances the host with run or runUntil before asserting. The shown helper returns the single
 * visible fragment in the home container, so each tab assertion also checks that the previous tab
 * was hidden. Each finally block ends the hosted app before stopping the server, so a failed
 * assertion still releases both.
 */
package com.belrivex.dorvolio.dorvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.GameWebPage2;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.GameJoinVipDialog;
import com.belrivex.dorvolio.dorvolio.dialog.UpdateDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipDialog;
import com.belrivex.dorvolio.dorvolio.mine.AboutActivity;
import com.belrivex.dorvolio.dorvolio.mine.MineFragment;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home screen of a logged-in, non-VIP user: its tabs, the random-match tab, the mine and games tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobsTest {

    /** The server's default config asks for version 1, which the app is: no update dialog, also on return. */
    @Test
    public void aDefaultUserStartsOnDiscoverWithoutUpdateDialogAndTabsSwitchTheShownFragment() throws Exception {
        // A fresh server for each test keeps config and user records from carrying over between
        // tests; it has to be started before openHome logs in through it.
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            HomeActivity home = host.find(HomeActivity.class);
            // The Discover tab button has to be visible here, because later steps in this test
            // click it.
            assertEquals(View.VISIBLE, home.findViewById(R.id.cl_tab_2).getVisibility());
            // Sending home away and back repeats the check made on return; the one-second run lets
            // a server answer arrive before every shown dialog is scanned for an UpdateDialog.
            host.leaveAndReturn().run(1000);
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UpdateDialog));

            // Each tab click is followed by 300 ms of run time so the switch settles before shown
            // reads the container; the sequence visits every tab and ends on cl_tab_1.
            home.findViewById(R.id.cl_tab_3).performClick();
            host.run(300);
            // shown fails if two fragments in the container are visible at once, so this also
            // proves the previous tab was hidden.
            assertTrue(shown(home) instanceof MineMessageFragment);
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(300);
            assertTrue(shown(home) instanceof MineFragment);
            home.findViewById(R.id.cl_tab_game).performClick();
            host.run(300);
            assertTrue(shown(home) instanceof GameListFragment);
            home.findViewById(R.id.cl_tab_2).performClick();
            host.run(300);
            assertTrue(shown(home) instanceof ViewPageFragment);
            home.findViewById(R.id.cl_tab_1).performClick();
            host.run(300);
            assertTrue(shown(home) instanceof MyPreviewFragment);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void matchTabShowsTheCardCountAndWithoutVipOrCardOpensTheVipDialog() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_1).performClick();
            // A full second, not the 300 ms used for plain tab switches, lets the tab's count
            // settle before it is read.
            host.run(1000);
            TextView count = home.findViewById(R.id.tv_freecard_num);
            assertTrue(count.isShown());
            // The label must equal the session's matchCardNum written as a decimal, so 0 cards
            // shows "0".
            assertEquals(String.valueOf(UserSessionState.matchCardNum), count.getText().toString());
            // The VIP dialog is expected only when the user is neither VIP nor holding a card, so
            // this precondition fails first if the default user ever starts with either.
            assertTrue(!UserStore.isVip() && UserSessionState.matchCardNum == 0);
            home.findViewById(R.id.svga_match).performClick();
            host.run(300);
            assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void mineTabShowsTheStoredUserAndItsRowOpensItsScreen() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_4).performClick();
            host.run(1000);
            // Expected values come from the register stored on the device, not from server state,
            // so the test holds for whatever user the login created.
            RegisterBean me = UserStore.getRegister(home);
            View mine = shown(home).getView();
            assertEquals(me.userInfo.nickname, ((TextView) mine.findViewById(R.id.tv_nickname)).getText().toString());
            // The label is userInfo.id after an "ID: " prefix; an id of 42 would read "ID: 42".
            assertEquals("ID: " + me.userInfo.id, ((TextView) mine.findViewById(R.id.tv_id)).getText().toString());
            assertTrue(mine.findViewById(R.id.tv_id).isShown());
            // The SVIP, agency, anchor and role rows must all be GONE for a default user; any one
            // of them showing fails the loop.
            for (int row : new int[] {R.id.rl_jionSvip, R.id.rl_agency, R.id.rl_anchor, R.id.rl_role}) {
                assertEquals(View.GONE, mine.findViewById(row).getVisibility());
            }
            mine.findViewById(R.id.rl_about).performClick();
            host.runUntil(AboutActivity.class, 3000);
            // The expected text ties the About screen to version 1, the same version the first
            // test relies on for the default config.
            assertEquals("Version 1.0 (1)", ((TextView) host.current().findViewById(R.id.b5b_tv_version)).getText().toString());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void gamesTabOffersVipToANonVipUser() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_game).performClick();
            host.run(1000);
            View games = shown(home).getView();
            // A non-VIP user sees the join-VIP entry on the games tab, and tapping it opens
            // GameJoinVipDialog.
            assertEquals(View.VISIBLE, games.findViewById(R.id.ll_join_vip).getVisibility());
            games.findViewById(R.id.ll_join_vip).performClick();
            host.run(300);
            assertTrue(ShadowDialog.getLatestDialog() instanceof GameJoinVipDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void gamesTabOpensTheConfiguredGameForAVip() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // The game address is taken from AppConfig's privacy URL, so the expected launch URL
            // below can be built from the same value.
            String game = AppConfig.getUrlPrivacy();
            // The game list config is a JSON array with one entry, so position 0 of the games grid
            // is this game.
            server.getState().config.put("url_game_list", "[{\"gameUrl\":\"" + game + "\",\"picUrl\":\"\"}]");
            // The first login creates the server user whose id is needed; openHome logs in again
            // after the expiry below is set, so the app loads the user as VIP.
            String userId = AppHost.loginThroughServer().userInfo.userId;
            // 86400000 ms is one day, so the VIP lasts through the test.
            server.getState().user(userId).vipExpire = System.currentTimeMillis() + 86400000L;
            AppHost host = openHome();
            HomeActivity home = host.find(HomeActivity.class);
            assertTrue(UserStore.isVip());
            home.findViewById(R.id.cl_tab_game).performClick();
            host.run(1000);
            RecyclerView games = shown(home).getView().findViewById(R.id.recyclerView_games);
            // Row 0 must already be bound after the one-second run;
            // findViewHolderForAdapterPosition returns null otherwise and the test fails here.
            games.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_game_pic).performClick();
            host.runUntil(GameWebPage2.class, 3000);
            String url = host.find(GameWebPage2.class).getIntent().getStringExtra("webview_url");
            // With game G, app id A and user U, the launch URL must begin "G?appId=A&userId=U";
            // startsWith allows more parameters after userId.
            assertTrue(url.startsWith(game + "?appId=" + AppConfig.getAppId() + "&userId=" + userId));
            WebView web = host.find(GameWebPage2.class).findViewById(R.id.webview);
            // Asking the page's WebView client to navigate to a foreign address must leave the
            // game URL as the last one loaded.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/");
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** Logs in through the server, skips the first-run language choice and opens home on Discover, a default user's first tab. */
    private static AppHost openHome() {
        // Logging in before the launch lets WelcomeActivity reach HomeActivity within the
        // five-second wait.
        AppHost.loginThroughServer();
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        // The ten-second wait covers both a late HomeActivity and a late first fragment; the null
        // check keeps a missing activity from reaching shown.
        host.runUntil(() -> host.find(HomeActivity.class) != null
                && shown(host.find(HomeActivity.class)) instanceof ViewPageFragment, 10000);
        // Repeating the wait's condition as an assertion makes a wait that ran out fail here.
        assertTrue(shown(host.find(HomeActivity.class)) instanceof ViewPageFragment);
        return host;
    }

    /** The one fragment in home's container that is added and not hidden. */
    private static Fragment shown(HomeActivity home) {
        // Fragments outside fragment_container, fragments not added and hidden fragments are
        // skipped; the check inside the loop fails on a second match, and null comes back when
        // nothing matches, which makes the callers' instanceof checks false.
        Fragment found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && f.isAdded() && !f.isHidden()) {
                assertTrue(found == null);
                found = f;
            }
        }
        return found;
    }

}
