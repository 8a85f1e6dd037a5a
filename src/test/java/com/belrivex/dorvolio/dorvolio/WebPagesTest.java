/*
 * Runs the real app on a Robolectric hosted application against a local replacement server, and
 * checks the in-app web pages and the JavaScript bridges they expose. Each test starts the server,
 * walks the app through AppHost from the welcome screen to the page under test, then calls bridge
 * methods directly as page script would and checks which screens start or close. AppHost.end() and
 * server.stop() run in finally blocks, so a failed test leaves no host or server running into the
 * next test. The game page is a dialog fragment shown over home under the tag "gameWebPage", which
 * the recreation test uses to find it again.
 */
package com.belrivex.dorvolio.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import backend.ReplacementServer;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.dorvolio.dialog.DiamondPurchaseDialog;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The in-app web pages on the replacement server's pages, and the bridges their JavaScript calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class WebPagesTest {

    @Test
    public void agreementPageShowsTheServersPageAndItsBridgeOpensProfilesAndCloses() throws Exception {
        // A fresh server for each test, started before the app launches so the app's first
        // requests reach it.
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // With no saved login the welcome screen is expected to lead to the login screen
            // within five seconds.
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
            host.current().findViewById(R.id.tv_user_agree).performClick();
            // Clicking the agreement link must open the common web page within three seconds.
            host.runUntil(CommonWebPage.class, 3000);
            CommonWebPage page = host.find(CommonWebPage.class);
            assertEquals(page.getString(R.string.str_user_agreement), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.ll_title).getVisibility());
            WebView web = page.findViewById(R.id.webview);
            // The last URL the WebView was asked to load; it must equal the configured agreement
            // URL exactly, with nothing appended.
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(AppConfig.getUrlProtocol(), url);
            // Opens a real HTTP connection to show that the running server actually serves that
            // URL.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

            // The page registers its bridge under the JavaScript name "mobilejs"; calling it here
            // acts as the page's script would.
            PayWebBridge bridge = (PayWebBridge) shadowOf(web).getJavascriptInterface("mobilejs");
            bridge.goPersonalActivity("42", "7");
            // peek leaves the intent queued, so the get call below removes it before the close
            // step runs.
            Intent profile = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("42", profile.getStringExtra("userId"));
            assertEquals("7", profile.getStringExtra("targetAppId"));
            // Profiles opened from a web page are tagged with from "H5".
            assertEquals("H5", profile.getStringExtra("from"));
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Closing through the bridge must finish the web page; after 300 ms of running it is
            // gone and login is on top again.
            bridge.close();
            host.run(300);
            assertNull(host.find(CommonWebPage.class));
            assertTrue(host.current() instanceof LoginActivity);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void gameBannerPageOpensTheDiamondDialogAndLogsOut() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            // The game URL is the privacy page with the app id added as a query parameter; the
            // page is expected to load exactly this string.
            String url = AppConfig.getUrlPrivacy() + "?appId=" + AppConfig.getAppId();
            GameWebPage page = showGamePage(host, url);
            WebView web = page.getView().findViewById(R.id.webview);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());

            WebActionBridge bridge = (WebActionBridge) shadowOf(web).getJavascriptInterface(WebActionBridge.JS_INTERFACE_NAME);
            // A paid-page request from the script must show the diamond purchase dialog;
            // host.run(300) gives the work that shows it time to run before the check.
            bridge.handlePaidPage();
            host.run(300);
            assertTrue(ShadowDialog.getLatestDialog() instanceof DiamondPurchaseDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Logging out from the script must end the session: login is reached and home no
            // longer exists in the host.
            bridge.handleLoginOut();
            host.runUntil(LoginActivity.class, 3000);
            assertTrue(host.current() instanceof LoginActivity);
            assertNull(host.find(HomeActivity.class));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void gamePageKeepsOtherSitesOutStepsBackOnBackAndOutlivesARecreatedScreen() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome();
            String url = AppConfig.getUrlPrivacy() + "?appId=" + AppConfig.getAppId();
            GameWebPage page = showGamePage(host, url);
            WebView web = page.getView().findViewById(R.id.webview);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // A link to another site is claimed by the client (true) but not loaded: the WebView
            // keeps the game URL, and a VIEW intent hands the link to an outside browser.
            assertTrue(client.shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://elsewhere.example/", browser.getDataString());
            String next = url + "&level=2";
            // A URL that extends the game URL is claimed too, but it is loaded in the same
            // WebView, so the last loaded URL moves to it.
            assertTrue(client.shouldOverrideUrlLoading(web, next));
            assertEquals(next, shadowOf(web).getLastLoadedUrl());
            // the page's history, as a WebView keeps it
            shadowOf(web).pushEntryToHistory(url);
            shadowOf(web).pushEntryToHistory(next);

            // Leaving and coming back must not reload the start URL, so the page keeps its place.
            host.leaveAndReturn();
            assertEquals(next, shadowOf(web).getLastLoadedUrl());
            // Back inside the dialog steps the WebView back one entry instead of closing, because
            // the history holds an earlier entry.
            back(page.getDialog());
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertTrue(page.getDialog().isShowing());

            // After the activity is recreated, the fragment manager restores the page under its
            // tag, and its new WebView is expected to load the start URL.
            host.recreate();
            GameWebPage restored = (GameWebPage) host.find(HomeActivity.class).getSupportFragmentManager().findFragmentByTag("gameWebPage");
            WebView restoredWeb = restored.getView().findViewById(R.id.webview);
            assertEquals(url, shadowOf(restoredWeb).getLastLoadedUrl());
            // The restored WebView has no history to step back through, so Back must dismiss the
            // page, and the fragment leaves the manager.
            back(restored.getDialog());
            host.run(300);
            assertNull(host.find(HomeActivity.class).getSupportFragmentManager().findFragmentByTag("gameWebPage"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** Logs in through the server and opens home, the first run's language choice already made. */
    private static AppHost openHome() {
        // Logs in against the running server so that the welcome screen finds a saved session and
        // goes on to home.
        AppHost.loginThroughServer();
        // Marks home as opened before, so the launch below is expected to reach home directly.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        return AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
    }

    /** Shows the game page over home, as the message tab's banner of type 102 does. */
    private static GameWebPage showGamePage(AppHost host, String url) {
        // The page is built with its URL and shown through home's fragment manager under the tag
        // later lookups use; 300 ms lets the dialog attach and its WebView load.
        GameWebPage page = new GameWebPage(url);
        page.show(host.find(HomeActivity.class).getSupportFragmentManager(), "gameWebPage");
        host.run(300);
        return page;
    }

    private static void back(Dialog dialog) {
        // Sends a full down and up pair, as a real key press would, so handlers that act on either
        // phase see it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
