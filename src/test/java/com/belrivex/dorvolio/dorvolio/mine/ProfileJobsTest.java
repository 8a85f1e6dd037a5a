/*
 * Robolectric tests that start a ReplacementServer, log in through it, launch the app from
 * WelcomeActivity until HomeActivity is current, then drive profile screens by clicking views and
 * check both what the screen shows and what the server's state holds. Each test runs in the same
 * order: start the server, log in, launch, act, assert. Its finally block then calls AppHost.end
 * before server.stop. The offers helper lets runUntil wait on the anchor offer: it returns null
 * until the current activity holds an OfflineGuideView fragment with a view, then lists the name
 * text of each row.
 */
package com.belrivex.dorvolio.dorvolio.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditNameActivity;
import com.belrivex.dorvolio.dorvolio.mine.edit.EditUserInfoActivity;
import com.belrivex.dorvolio.dorvolio.widget.OfflineGuideView;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Editing the profile, anchor profiles and the language choice, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileJobsTest {

    @Test
    public void editedNicknameIsSavedOnTheServerAndShownAfterReopening() throws Exception {
        // The server is started before login and launch, and stopped only after AppHost.end in
        // finally, so the app has its backend for the whole test.
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // The user id is kept so the same account can be looked up in the server's state after
            // the edit.
            String userId = AppHost.loginThroughServer().userInfo.userId;
            // runUntil with a class runs the app until that activity is found, within the given
            // limit.
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            host.current().findViewById(R.id.rel_nickname).performClick();
            host.runUntil(EditNameActivity.class, 3000);
            EditNameActivity edit = host.find(EditNameActivity.class);
            ((EditText) edit.findViewById(R.id.b5b_et_content)).setText("Renamed");
            edit.findViewById(R.id.tv_save).performClick();
            // Waiting for EditNameActivity to be gone means the save went through and the screen
            // closed before the server's copy is read.
            host.runUntil(() -> host.find(EditNameActivity.class) == null, 5000);
            assertEquals("Renamed", server.getState().user(userId).nickname);
            // The edit screen is finished and opened again, so the nickname checked below comes
            // from a freshly loaded screen rather than one updated in place.
            host.find(EditUserInfoActivity.class).finish();
            // The short run lets the finish take effect before a new EditUserInfoActivity is
            // started from home.
            host.run(300);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            assertEquals("Renamed", ((TextView) host.current().findViewById(R.id.tv_nickname)).getText().toString());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void chosenLanguageIsSavedOnTheServerAndLocally() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            String userId = AppHost.loginThroughServer().userInfo.userId;
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startEditUserInfoActivity(host.find(HomeActivity.class));
            host.runUntil(EditUserInfoActivity.class, 3000);
            host.current().findViewById(R.id.rel_language).performClick();
            host.runUntil(LanguageSelectActivity.class, 3000);
            LanguageSelectActivity select = host.find(LanguageSelectActivity.class);
            // The third row's label is checked first, so the click on rl_language_3 is known to
            // choose Telugu, whose code is asserted below.
            assertEquals("Telugu", ((TextView) select.findViewById(R.id.tv_language3)).getText().toString());
            select.findViewById(R.id.rl_language_3).performClick();
            // A row click only selects; tv_start_language confirms the choice and closes the
            // screen.
            select.findViewById(R.id.tv_start_language).performClick();
            host.runUntil(() -> host.find(LanguageSelectActivity.class) == null, 5000);
            // The choice must reach both the server's user and the register kept by UserStore on
            // the device.
            assertEquals("te", server.getState().user(userId).lang);
            assertEquals("te", UserStore.getRegister(RuntimeEnvironment.getApplication()).userInfo.lang);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void anchorProfileShowsTheServersNameAgeAndOnlineState() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost.loginThroughServer();
            ServerState.User anchor = server.getState().anchors().get(0);
            // The anchor is set online in the server's state before launch, so the profile reads
            // that state when it loads.
            anchor.status = ServerState.STATUS_ONLINE;
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startPersonalActivity(host.find(HomeActivity.class), anchor.userId, false, anchor.appId, "test");
            // After the profile appears, the extra run gives its data time to arrive before the
            // views are read.
            host.runUntil(PersonalActivity.class, 3000).run(1500);
            PersonalActivity page = host.find(PersonalActivity.class);
            assertEquals(anchor.nickname, ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
            // The age view shows the age after a comma and a space, e.g. age 23 gives ", 23".
            assertEquals(", " + anchor.age, ((TextView) page.findViewById(R.id.tv_age)).getText().toString());
            assertEquals(page.getString(R.string.str_online), ((TextView) page.findViewById(R.id.tv_online)).getText().toString());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void aVipShortOfGoldIsOfferedTheOtherOnlineAnchorsAndTheOfferOutlivesARecreatedScreen() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            ServerState.User me = server.getState().user(AppHost.loginThroughServer().userInfo.userId);
            // A VIP account: the expiry is one day (86400000 ms) ahead, and zero gold leaves the
            // user short for a call.
            me.vipExpire = System.currentTimeMillis() + 86400000L;
            me.gold = 0;
            ServerState.User anchor = server.getState().anchors().get(0);
            ServerState.User other = server.getState().anchors().get(1);
            anchor.status = ServerState.STATUS_ONLINE;
            // Both anchors are online, so there is another anchor for the offer to list besides
            // the one called.
            other.status = ServerState.STATUS_ONLINE;
            // The camera, audio and storage permissions are granted before launch, for the call
            // started from the profile page.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            ActivityLauncher.startPersonalActivity(host.find(HomeActivity.class), anchor.userId, false, anchor.appId, "test");
            host.runUntil(PersonalActivity.class, 3000).run(1500);
            host.current().findViewById(R.id.cl_call_me).performClick();
            // The call button's offer shows asynchronously; offers returns null until it is on
            // screen.
            host.runUntil(() -> offers(host) != null, 5000);
            List<String> shown = offers(host);
            // Each row reads "nickname, age"; the list itself is the failure message.
            assertTrue(String.valueOf(shown), shown.contains(other.nickname + ", " + other.age));

            // The screen is recreated, and the same names must show again, in the same order.
            host.recreate();
            assertEquals(shown, offers(host));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** The names on the shown offer of other anchors, or null while none shows. */
    private static List<String> offers(AppHost host) {
        // The offer is looked up by the empty tag in the current activity's support fragment
        // manager.
        Fragment offer = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("");
        // Any other fragment, or one whose view is not yet created, counts as no offer shown.
        if (!(offer instanceof OfflineGuideView) || offer.getView() == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        ViewGroup rows = offer.getView().findViewById(R.id.b5b_ll_offline_anchors);
        // Each child of the rows container is one anchor; its name text is read in display order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.b5b_tv_anchor_name)).getText().toString());
        }
        return names;
    }
}
