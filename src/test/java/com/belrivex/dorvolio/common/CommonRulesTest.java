/*
 * These tests check the shared helpers that the app's screens and jobs rely on: the saved login in
 * UserStore, the server addresses in AppConfig and how system properties override them, the
 * countdown and duration formatting in TimeFormatter, and IntentRouter passing a chosen language
 * to the next activity. Each test sets up what it needs on Robolectric's application, and the
 * address test clears its properties afterwards.
 */
package com.belrivex.dorvolio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.IntentRouter;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.dynamicload.framework.util.AppContextHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules of the shared user, settings, time and language helpers the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonRulesTest {

    @Test
    public void userStaysLoggedInUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // isVip and getGold take no context, so the holder is set first.
        AppContextHolder.setContext(app);
        assertFalse(UserStore.isLoggedIn(app));
        // Before any save, getRegister still returns a bean, with a null user ID.
        assertEquals(null, UserStore.getRegister(app).userInfo.userId);
        RegisterBean bean = new RegisterBean();
        bean.token = "t1";
        bean.userInfo = new UserInfoBean();
        bean.userInfo.userId = "u1";
        bean.userInfo.vipStatus = 1;
        bean.userInfo.gold = 40;
        UserStore.saveRegister(app, bean);
        assertTrue(UserStore.isLoggedIn(app));
        // vipStatus 1 counts as VIP, and the saved gold is read back as 40.
        assertTrue(UserStore.isVip());
        assertEquals(40, UserStore.getGold());
        UserStore.markRegistered(app);
        // markRegistered sets isRegister to 1 on the stored login.
        assertEquals(1, UserStore.getRegister(app).userInfo.isRegister);
        UserStore.clearRegister(app);
        assertFalse(UserStore.isLoggedIn(app));
        assertFalse(UserStore.isVip());
    }

    @Test
    public void serverAddressesFollowTheSetting() {
        assertEquals("http://127.0.0.1:8080/", AppConfig.getHttpIpPro());
        System.setProperty("metu.server.host", "localhost");
        System.setProperty("metu.server.httpPort", "9090");
        try {
            // The host and port properties change the QA address, the socket host and the privacy
            // page alike.
            assertEquals("http://localhost:9090/", AppConfig.getHttpIpQa());
            assertEquals("localhost", AppConfig.getSocketIpPro());
            assertEquals("http://localhost:9090/privacy.html", AppConfig.getUrlPrivacy());
        } finally {
            // Cleared in finally, so later tests see the defaults even when an assert fails.
            System.clearProperty("metu.server.host");
            System.clearProperty("metu.server.httpPort");
        }
    }

    @Test
    public void countdownsCountDown() {
        long start = 1_000_000L;
        // One elapsed second gives 23:59:59, a countdown from 24 hours. At 25 hours it stops at
        // 00:00:00 instead of going negative.
        assertEquals("23:59:59", TimeFormatter.formatCountdown(start, start + 1000));
        assertEquals("00:00:00", TimeFormatter.formatCountdown(start, start + 25 * 3600 * 1000L));
        // One elapsed minute gives "59:00", which fits an hour counting down.
        assertEquals("59:00", TimeFormatter.formatDuration(start, start + 60_000));
        // 3,661,000 ms is 1 h 1 min 1 s, so the result is 01:01:01.
        assertEquals("01:01:01", TimeFormatter.formatDuration(3_661_000));
        // 61,250 ms is 1 min, 1 s and 250 ms, so the last part "2" fits tenths of a second.
        assertEquals(Arrays.asList("01", "01", "2"), TimeFormatter.toCountdownParts(61_250));
    }

    @Test
    public void chosenLanguageReachesTheNextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity current = Robolectric.buildActivity(Activity.class).setup().get();
        Intent next = new Intent(app, Activity.class);
        // The started intent must be the very one that was passed in, now also carrying "hi".
        IntentRouter.start(current, "hi", next);
        assertEquals(next, shadowOf(app).getNextStartedActivity());
        // The activity is only created, not set up, before route applies the language it received.
        Activity opened = Robolectric.buildActivity(Activity.class).create().get();
        IntentRouter.route(opened);
        // The locale of the opened activity becomes "hi".
        assertEquals("hi", opened.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
