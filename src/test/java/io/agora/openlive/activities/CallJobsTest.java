/*
 * Drives the whole hosted app against a ReplacementServer started fresh for each test, and checks
 * the push socket and one-to-one calls end to end. Each test logs in through the server and opens
 * home through the language screen in openHome. It then waits with AppHost.runUntil for a
 * condition that the server or an activity exposes, such as the push server listing the user as
 * online. Tests that depend on server-side facts, such as a user's gold or VIP expiry, set those
 * fields on ServerState objects directly. Afterwards they read the same objects to see what the
 * app changed.
 */
package io.agora.openlive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;
import com.telritix.metu.R;

import io.agora.rtc.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Calls against the replacement server: the socket session, an incoming call accepted, a paid call
 * from an anchor's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CallJobsTest {

    /**
     * Created and started before each test and stopped after it, so no server state carries from
     * one test into the next.
     */
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        server.start();
    }

    @After
    public void stopServer() {
        // The app is ended before the server is stopped, and both steps run after every test,
        // passed or failed.
        AppHost.end();
        server.stop();
    }

    @Test
    public void loginAuthsTheSocket() {
        RegisterBean me = AppHost.loginThroughServer();
        AppHost host = openHome();
        // Waits up to 8000 ms for the push server to list this user as online, which needs the
        // socket opened from home to reach it.
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        assertTrue(SocketClient.getInstance().isConnected());
        assertTrue(server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void aNetworkChangeBroadcastReconnectsTheSocket() {
        RegisterBean me = AppHost.loginThroughServer();
        AppHost host = openHome();
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        // Drops the socket from the app side, then waits for the server to mark the user offline,
        // so that going online later can only come from a new connection.
        SocketClient.getInstance().disConnect();
        host.runUntil(() -> !server.getPushServer().isOnline(me.userInfo.userId), 5000);
        assertFalse(server.getPushServer().isOnline(me.userInfo.userId));
        // No other step of the test reconnects the socket, so the user coming back online within
        // 8000 ms follows from this connectivity broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        assertTrue(server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void aRejectedSocketTokenLogsOutToLogin() {
        RegisterBean me = AppHost.loginThroughServer();
        // The stored login is changed after the real login, so the server knows the user but
        // rejects the token that the app presents.
        me.token = "not-a-token";
        UserStore.saveRegister(RuntimeEnvironment.getApplication(), me);
        AppHost host = openHome();
        host.runUntil(LoginActivity.class, 10000);
        assertTrue(host.current() instanceof LoginActivity);
        // With the rejected token, the user must not be listed online, and the app must have moved
        // to the login screen.
        assertFalse(server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void anIncomingCallOpensTheCallScreenAndAcceptJoinsTheChannel() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User user = server.getState().user(me.userInfo.userId);
        // 86400000 ms is one day, so VIP stays current for the whole test. A start of 1000 gold
        // lets the later check see any charge as a drop below 1000.
        user.vipExpire = System.currentTimeMillis() + 86400000L;
        user.gold = 1000;
        AppHost host = openHome();
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        ServerState.User anchor = server.getState().user("a0001");
        // Marks anchor a0001 online on the server before she places the call.
        server.getEndpoints().setAnchorStatus(anchor.userId, ServerState.STATUS_ONLINE);

        // The server starts a call from the anchor to this user. The returned link is the server
        // record whose cname and state the app's actions change.
        ServerState.Link link = server.getEndpoints().callUser(anchor, user);
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        assertNotNull(live);
        // A call started by the server opens the call screen with from set to FromLianMai, while
        // CallRulesTest opens an outgoing call with FromMySelfCall.
        assertEquals("FromLianMai", live.from);
        // Gives the ringing screen two seconds to lay out before its accept button is checked for
        // visibility.
        host.run(2000);
        // the ringing screen's accept button carries its word in its placeholder
        View accept = live.findViewById(R.id.live_onetoone_lianmai_accept);
        assertTrue(accept.isShown());
        assertEquals(R.drawable.live_ph_accept, shadowOf(accept.getBackground()).getCreatedFromResId());
        accept.performClick();
        // Accepting must put the screen into the link's channel within 8000 ms, and the server
        // must then report the link as live.
        host.runUntil(() -> link.cname.equals(live.channel), 8000);
        assertEquals("live", link.state);
        assertEquals(link.cname, live.channel);
        // Gold below the starting 1000 shows that the call was charged once it went live.
        assertTrue(user.gold < 1000);
        // The anchor joins the channel with her numeric id as the RTC uid. After one second the
        // screen must have built a remote view for her.
        RtcEngine.remotePeerJoined(link.cname, (int) anchor.id);
        host.run(1000);
        assertNotNull(live.remoteView);
    }

    @Test
    public void aVipCallsAnAnchorFromHerProfileAndHangsUp() {
        RegisterBean me = AppHost.loginThroughServer();
        ServerState.User user = server.getState().user(me.userInfo.userId);
        user.vipExpire = System.currentTimeMillis() + 86400000L;
        user.gold = 1000;
        AppHost host = openHome();
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId), 8000);
        ServerState.User anchor = server.getState().user("a0001");
        server.getEndpoints().setAnchorStatus(anchor.userId, ServerState.STATUS_ONLINE);

        // Granting the storage, camera and audio permissions up front lets the app's permission
        // checks pass without a prompt during the call.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        ActivityLauncher.startPersonalActivity(host.current(), anchor.userId, false, anchor.appId, "pupularfragment");
        host.runUntil(PersonalActivity.class, 5000);
        host.run(2000);
        host.current().findViewById(R.id.cl_call_me).performClick();
        host.runUntil(LiveActivity.class, 8000);
        LiveActivity live = host.find(LiveActivity.class);
        // The failure message carries the current activity and its on-screen texts, so a failure
        // shows where the app stopped instead.
        assertNotNull(host.current() + " " + host.texts(), live);
        // The user places this call, so the test waits up to 10 s for the screen to get event 2008
        // and hold a channel before it reads the server's link.
        host.runUntil(() -> live.linkEvent2008Received && live.channel != null, 10000);
        ServerState.Link link = null;
        // Finds the link by the calling user's id. If several links match, the last one iterated
        // is kept.
        for (ServerState.Link l : server.getState().links.values()) {
            if (me.userInfo.userId.equals(l.userId)) {
                link = l;
            }
        }
        assertNotNull(link);
        assertEquals("live", link.state);
        assertEquals(link.cname, live.channel);
        assertTrue(user.gold < 1000);

        // The cut_center button hangs up, and within two seconds the server's link must have left
        // the live state.
        live.findViewById(R.id.live_onetoone_lianmai_cut_center).performClick();
        host.run(2000);
        assertFalse("live".equals(link.state));
    }

    /** Opens the app logged in; the first home asks the language once, picked on its screen. */
    private static AppHost openHome() {
        // The language screen comes first here, unlike ImJobsTest.openHome, which marks the first
        // home as already opened and skips it.
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LanguageSelectActivity.class, 8000);
        // Picks the first language row and then confirms. Home must follow within 5000 ms.
        host.current().findViewById(R.id.rl_language_1).performClick();
        host.current().findViewById(R.id.tv_start_language).performClick();
        host.runUntil(HomeActivity.class, 5000);
        return host;
    }
}
