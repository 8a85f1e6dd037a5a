/*
 * Checks, under Robolectric with a bare Application, that the screen launcher starts the right
 * screen with the extras each screen reads, that going home without a login token leads to login
 * on a cleared task, and that an invalid socket token ends the session. Each test calls a launcher
 * or callback method and then pops the intent it started from the shadow application, so the order
 * of pops must match the order of starts. Before each test the application is handed to the
 * context holder, for code under test that reads its context from there.
 */
package com.belrivex.dorvolio.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.message.DorvolioTokenCallbackImpl;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.dorvolio.dorvolio.purchase.PurchaseActivity;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.dorvolio.vip.SecretPicturePagerActivity;
import com.dynamicload.framework.util.AppContextHolder;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Rules of the screen launcher and of the socket's token callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationRulesTest {

    /**
     * The test application; intents started through it, or through an activity it hosts, are
     * queued on its shadow, which next() reads.
     */
    private Application app;

    @Before
    public void setUp() {
        // Robolectric builds a new application for each test, so the started-intent queue begins
        // empty every time.
        app = RuntimeEnvironment.getApplication();
        // Registered so that code fetching a context through the holder gets this application.
        AppContextHolder.setContext(app);
    }

    private Activity host() {
        // A created, started and resumed plain Activity, for launcher methods that need an
        // activity as caller rather than the application.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent next() {
        // Removes and returns the next queued started intent, so a test that starts two screens
        // must call this twice in the same order. It returns null when nothing was started, and
        // the getComponent() call that follows would then throw.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherPutsTheExtrasEachScreenReads() {
        // Arguments map by position to userId, canEdit, targetAppId and from; the assertions below
        // fix that mapping.
        ActivityLauncher.startPersonalActivity(app, "u7", true, "a3", "MineFragment");
        Intent personal = next();
        assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
        assertEquals("u7", personal.getStringExtra("userId"));
        assertTrue(personal.getBooleanExtra("canEdit", false));
        assertEquals("a3", personal.getStringExtra("targetAppId"));
        assertEquals("MineFragment", personal.getStringExtra("from"));

        // The int third argument must arrive as the int extra "from"; because getIntExtra defaults
        // to 0 here, a missing extra fails the check instead of passing.
        ActivityLauncher.startPurchaseActivity(app, "u9", 14);
        Intent purchase = next();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("u9", purchase.getStringExtra("anchorUserId"));
        assertEquals(14, purchase.getIntExtra("from", 0));

        // The web page reads its URL and title from the extras bundle under the page's own key
        // constants, not literal names.
        ActivityLauncher.startNormalWebview(app, "https://h5.example/a", "NO_TITLE");
        Intent web = next();
        assertEquals(CommonWebPage.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/a", web.getExtras().getString(CommonWebPage.WEBVIEW_URL));
        assertEquals("NO_TITLE", web.getExtras().getString(CommonWebPage.WEBVIEW_TITLE));

        DorvolioGoddessDetail detail = new DorvolioGoddessDetail();
        detail.setUserId("g1");
        ArrayList<DorvolioSecretPicBean> pictures = new ArrayList<>();
        pictures.add(new DorvolioSecretPicBean("p.png"));
        // Needs an activity as caller, hence host(); of the trailing strings only
        // "PersonalActivity" is checked, as the "from" extra.
        ActivityLauncher.startPhotoListActivity(host(), detail, pictures, 1, "Albums", "a", "g1", "c", "n", "PersonalActivity", "5");
        Intent pager = next();
        assertEquals(SecretPicturePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("position", 0));
        assertEquals("Albums", pager.getStringExtra("title"));
        assertEquals("PersonalActivity", pager.getStringExtra("from"));
        // The detail travels as a Gson JSON string under "mDetail", so it is parsed back before
        // the user id set above can be compared.
        assertEquals("g1", new Gson().fromJson(pager.getStringExtra("mDetail"), DorvolioGoddessDetail.class).getUserId());
        // The picture list travels as a Serializable extra under "secrets"; the cast expects an
        // ArrayList to come back.
        ArrayList<?> sent = (ArrayList<?>) pager.getSerializableExtra("secrets");
        assertEquals("p.png", ((DorvolioSecretPicBean) sent.get(0)).url);
    }

    @Test
    public void homeNeedsALoginToken() {
        // A new RegisterBean with no token set stands for a user who has not logged in.
        RegisterBean none = new RegisterBean();
        // Without a token the launcher is expected to start login instead of home.
        ActivityLauncher.startHomeByLogin(host(), none);
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The clear-task flag makes login replace the whole back stack, so Back cannot return to a
        // screen that needed the session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Opening home directly passes the from value through unchanged as an int extra.
        ActivityLauncher.startHomeActivity(app, 1001);
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1001, home.getIntExtra("from", 0));
    }

    @Test
    public void badSocketTokenLogsTheUserOut() {
        // Saves a token so the callback below has a stored session to mark as authed and then end.
        RegisterBean bean = UserStore.getRegister(app);
        bean.token = "t1";
        UserStore.saveRegister(app, bean);
        DorvolioTokenCallbackImpl callback = new DorvolioTokenCallbackImpl();
        // A success report marks the socket as authed; isAuthed() is static, so the state is read
        // without the callback instance.
        callback.onSuccess("t1");
        assertTrue(DorvolioTokenCallbackImpl.isAuthed());

        callback.onTokenInvalid();
        // Runs the main looper's pending tasks, where the test expects the logout and the start of
        // login to land, before anything is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(DorvolioTokenCallbackImpl.isAuthed());
        // The stored session must be gone too, not only the socket flag.
        assertFalse(UserStore.isLoggedIn(app));
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
