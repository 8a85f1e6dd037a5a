/*
 * Boots the hosted app under Robolectric on a 360x640 dp xhdpi screen against a fresh replacement
 * server per test, and checks the start chain end to end. Tests drive screens through AppHost
 * launch, run and runUntil, and tap views by id. They compare what the app saved through UserStore
 * with the server's own user records, socket push state and responses. Each test ends the hosted
 * app and then stops the server, so neither a running app nor a running server carries into the
 * next test.
 */
package com.telritix.metu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import backend.ReplacementServer;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.AppInitializer;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.purchase.data.AccountApi;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.locator.ServiceLocator;
import com.dynamicload.framework.util.AppContextHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.agora.openlive.service.IArgoraServiceImp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start chain against the replacement server: process init, splash, quick and Google/Facebook
 * login, splash when logged in, logout on the server's logout codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartChainTest {

    private ReplacementServer server;

    /**
     * A new server per test, so users, tokens and links made in one test never reach another.
     */
    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer();
        server.start();
    }

    @After
    public void stopServer() {
        AppHost.end();
        server.stop();
    }

    @Test
    public void initRunsInTheAppsProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks that Robolectric reports the package name as the process name, the case in which
        // the next line expects the app to count itself as its main process.
        assertEquals(app.getPackageName(), Application.getProcessName());
        assertTrue(AppInitializer.IS_MAIN_PROCESS);
        assertTrue(AppContextHolder.getContext() == app);
        assertTrue(Fresco.hasBeenInitialized());
        // The service locator must hand back the concrete service with an RTC engine already made,
        // showing that the init reached that step.
        assertNotNull(((IArgoraServiceImp) ServiceLocator.getService(IArgoraService.class)).rtcEngine());
    }

    @Test
    public void splashOpensLoginWhenLoggedOut() {
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void quickLoginOpensHomeAndAuthsTheSocket() {
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
        host.current().findViewById(R.id.tv_quick_login).performClick();
        // the first home closes the login screen and asks for the language once; home then opens
        // again with its tabs
        host.runUntil(LanguageSelectActivity.class, 10000);
        assertNull(host.find(LoginActivity.class));
        host.current().findViewById(R.id.rl_language_1).performClick();
        host.current().findViewById(R.id.tv_start_language).performClick();
        // The fragment check makes the wait end only at the home that has its tabs, not at an
        // earlier HomeActivity on the way.
        host.runUntil(() -> host.current() instanceof HomeActivity
                && ((HomeActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null, 10000);
        HomeActivity home = host.find(HomeActivity.class);
        assertTrue(host.current() == home);
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cl_tab_1).getVisibility());
        RegisterBean me = UserStore.getRegister(home);
        // The token saved on the device must be the one the server issued for that user id.
        assertEquals(server.getState().user(me.userInfo.userId).token, me.token);
        // Three seconds of run time let the socket connect and authenticate before both sides are
        // checked.
        host.run(3000);
        assertTrue(SocketClient.getInstance().isConnected());
        assertTrue(server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void failedSignInShowsItsMessageAndStaysOnLogin() {
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
        host.current().findViewById(R.id.iv_login_google).performClick();
        host.run(1000);
        // The Google button's sign-in fails in this environment, so the failure toast and an
        // unchanged login state are expected.
        assertEquals(host.current().getString(R.string.str_login_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof LoginActivity);
        assertFalse(UserStore.isLoggedIn(host.current()));
    }

    @Test
    public void quickLoginAfterAFailedSignInUsesTheDeviceAccount() {
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
        host.current().findViewById(R.id.iv_login_facebook).performClick();
        host.run(1000);
        host.current().findViewById(R.id.tv_quick_login).performClick();
        host.runUntil(HomeActivity.class, 10000);
        RegisterBean me = UserStore.getRegister(host.current());
        // Reads the source from the server's record of the user, which the quick login after the
        // failed Facebook tap is expected to set to the string 7.
        assertEquals("7", server.getState().user(me.userInfo.userId).source);
    }

    @Test
    public void splashOpensHomeWhenLoggedIn() {
        // The session is stored before the splash starts, so the splash finds a logged-in user.
        RegisterBean me = AppHost.loginThroughServer();
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        assertNotNull(host.find(HomeActivity.class));
        assertEquals(me.token, UserStore.getRegister(host.current()).token);
    }

    @Test
    public void splashLeftBeforeItsSecondOpensNoHome() {
        AppHost.loginThroughServer();
        // Back is pressed after only 300 ms, before the splash moves on; the following 2000 ms
        // give any delayed step time to open home if it still would.
        AppHost host = AppHost.launch(WelcomeActivity.class).run(300);
        host.current().onBackPressed();
        host.run(2000);
        assertNull(host.find(HomeActivity.class));
    }

    @Test
    public void unknownAccountCodeLogsOutToLogin() {
        RegisterBean me = AppHost.loginThroughServer();
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        // Deleting the user on the server makes the account-detail call come back with a code for
        // an unknown account.
        server.getState().users.remove(me.userInfo.userId);
        AccountAo ao = new AccountAo();
        ao.userId = me.userInfo.userId;
        // The callback is left empty: the move to login is expected to come from the app's own
        // handling of that code, not from this callback.
        AccountApi.loadAccountDetail(ao, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(AccountDetail detail) {
            }
        });
        host.runUntil(LoginActivity.class, 5000);
        assertTrue(host.current() instanceof LoginActivity);
        assertFalse(UserStore.isLoggedIn(host.current()));
    }

}
