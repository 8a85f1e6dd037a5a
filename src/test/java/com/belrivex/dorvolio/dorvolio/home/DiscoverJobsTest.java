/*
 * Runs the full app against the replacement server through AppHost and checks the home screen's
 * Discover lists and messages tab as a logged-in user sees them. openDiscover turns the server's
 * pay switch on and clears the pay manager's cached config so the app reads it again. It then logs
 * in, runs an optional setup with the logged-in bean, and launches from the welcome screen until
 * Discover is the one shown fragment. Tests then change server state or click rows and wait
 * through waitFor for the screen to catch up. texts() and shown() read the view tree and fragment
 * manager, so checks follow what is on screen. Each test stops the host and server in a finally
 * block.
 */
package com.belrivex.dorvolio.dorvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.CommonWebPage;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.dorvolio.dorvolio.mine.helper.H5Urls;
import com.belrivex.dorvolio.dorvolio.widget.banner.LoopViewPager;
import com.dorvolio.pay.PayManager;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import io.rong.imkit.rongim.NewSubConversationListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The Discover tab (popular, star and CP lists, the language row, the rank page) and the messages
 * tab of a default logged-in user: the server's pay switch is on and the user is not on its black
 * list, the two things the app asks (auditSwitch, userCheck) before it shows Discover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoverJobsTest {

    @Test
    public void popularListComesFromTheServerFollowsOnlineStateAndARowOpensTheVideo() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // the rows' online state is asked for every second (the app waits 10 s before the first)
            server.getState().config.put("anchorTimeRefreshTime", "1000");
            AppHost host = openDiscover(server, null);
            AnchorPopularListFragment popular = discover(host).anchorPopularListFragment;
            // The list must hold every anchor the server has, with a0001 first, and a0001's
            // nickname must show in a visible row.
            waitFor(host, () -> popular.mData.size() == server.getState().anchors().size());
            assertEquals("a0001", popular.mData.get(0).userId);
            assertTrue(texts(popular.recyclerView).contains(popular.mData.get(0).nickName));

            // Only the server's record changes, so the row can become busy only through the app's
            // periodic refresh.
            server.getState().user("a0001").status = ServerState.STATUS_BUSY;
            waitFor(host, () -> popular.mData.get(0).status == ServerState.STATUS_BUSY);
            // the video page reads the row's state by the anchor's uid
            assertEquals(String.valueOf(ServerState.STATUS_BUSY), UserSessionState.extraParams.get(popular.mData.get(0).uid));

            RecyclerView.ViewHolder row = popular.recyclerView.findViewHolderForAdapterPosition(0);
            // the row's head picture is the served PNG, decoded and drawn
            ImageView head = row.itemView.findViewById(R.id.iv_head_pic);
            // Waits until the image loader has set a real bitmap with a nonzero width.
            waitFor(host, () -> head.getDrawable() instanceof BitmapDrawable && head.getDrawable().getIntrinsicWidth() > 0);
            row.itemView.findViewById(R.id.ll_parent).performClick();
            // peek keeps the intent queued; the row must open the video pager with the row's item
            // as a JSON string that contains its user id.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(VideoViewPagerActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getStringExtra("nowItem").contains("\"a0001\""));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void starListReloadsForTheChosenLanguageAndARowWithoutVideoOpensTheProfile() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // An empty video URL is what makes this anchor's row open the profile instead of the
            // video pager.
            server.getState().user("a0002").videoUrl = "";
            AppHost host = openDiscover(server, null);
            ViewPageFragment discover = discover(host);
            // The star list sits in the second tab; the test expects four anchors there before any
            // language is chosen.
            discover.tabLayout.getTabAt(1).select();
            AnchorStarFragment star = discover.anchorTopGirlsListFragment;
            waitFor(host, () -> star.mData.size() == 4);

            RecyclerView languages = discover.getView().findViewById(R.id.recyclerView_language);
            List<String> chips = texts(languages);
            // The language row must offer ALL followed by the languages in the server's data, read
            // from the chips shown on screen.
            assertEquals(Arrays.asList("ALL", "Hindi", "Arabic"), chips);
            // Choosing Hindi must be saved to preferences, and the star list must reload to two
            // anchors, each checked against the server's record.
            languages.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals("Hindi", PrefUtils.getString(discover.getActivity(), PreferenceKeys.listLanguageKey, ""));
            waitFor(host, () -> star.mData.size() == 2);
            for (DorvolioRoomBean room : star.mData) {
                assertEquals("Hindi", server.getState().user(room.userId).lang);
            }

            RecyclerView list = star.getView().findViewById(R.id.recyclerView);
            // The reloaded list may hold the two rows in either order, so the row for a0002 is
            // found by its id before the click.
            int meera = star.mData.get(0).userId.equals("a0002") ? 0 : 1;
            list.findViewHolderForAdapterPosition(meera).itemView.findViewById(R.id.ll_parent).performClick();
            host.runUntil(PersonalActivity.class, 3000);
            assertTrue(host.current() instanceof PersonalActivity);
            assertEquals("a0002", host.current().getIntent().getStringExtra("userId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void cpListMessageButtonStartsTheConversationAndTheRankButtonOpensItsPage() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // Setup runs after login and before launch, so the server already holds this call when
            // the app first loads the CP list.
            AppHost host = openDiscover(server, me -> {
                // one finished call with Sara makes her this user's sweetie
                ServerState.Link call = new ServerState.Link();
                call.userId = me.userInfo.userId;
                call.anchorUserId = "a0003";
                call.startedAt = System.currentTimeMillis() - 60000;
                call.state = "ended";
                server.getState().links.put("test-call", call);
            });
            ViewPageFragment discover = discover(host);
            discover.tabLayout.getTabAt(2).select();
            RecyclerView cp = discover.getView().findViewById(R.id.rv_room_list);
            waitFor(host, () -> texts(cp).contains("Sara"));
            // Keeps the last shown row that has a message button; if none has one, row stays null
            // and the click below throws.
            View row = null;
            for (int i = 0; i < cp.getChildCount(); i++) {
                if (cp.getChildAt(i).findViewById(R.id.iv_message) != null) {
                    row = cp.getChildAt(i);
                }
            }
            row.findViewById(R.id.iv_message).performClick();
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // The message button must start a conversation URI whose first path segment is
            // "conversation", with the anchor's numeric server id as targetId and the anchor's
            // name as title.
            assertEquals("conversation", chat.getData().getPathSegments().get(0));
            assertEquals(String.valueOf(server.getState().user("a0003").id), chat.getData().getQueryParameter("targetId"));
            assertEquals("Sara", chat.getData().getQueryParameter("title"));
            host.run(200);

            // The rank button must open the rank page with the user's id, numeric id and token
            // appended in that order.
            discover.getView().findViewById(R.id.iv_rank).performClick();
            host.runUntil(CommonWebPage.class, 3000);
            String url = host.current().getIntent().getStringExtra(CommonWebPage.WEBVIEW_URL);
            RegisterBean me = UserStore.getRegister(RuntimeEnvironment.getApplication());
            assertTrue(url.startsWith(H5Urls.getAnchorRankUrl()));
            assertTrue(url.contains("userId=" + me.userInfo.userId + "&uid=" + me.userInfo.id + "&token=" + me.token));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void messagesTabHostsTheConversationListAndTheServersBannersWhichOpenTheirPage() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openDiscover(server, null);
            HomeActivity home = host.find(HomeActivity.class);
            // Clicking cl_tab_3 must leave the messages fragment as the only shown fragment;
            // shown() returns null if two are visible.
            home.findViewById(R.id.cl_tab_3).performClick();
            host.run(300);
            Fragment messages = shown(home);
            assertTrue(messages instanceof MineMessageFragment);
            boolean hosted = false;
            for (Fragment f : messages.getChildFragmentManager().getFragments()) {
                // The conversation list must be a child fragment that is added, has a view and
                // sits directly in the messages fragment's fragmentLayout container; |= keeps the
                // result true once any child matches.
                hosted |= f instanceof NewSubConversationListFragment && f.isAdded()
                        && f.getView() != null && f.getView().getParent() == messages.getView().findViewById(R.id.fragmentLayout);
            }
            assertTrue(hosted);

            View banner = messages.getView().findViewById(R.id.lvp_banner);
            ViewGroup dots = messages.getView().findViewById(R.id.ll_pager_dot_layout);
            waitFor(host, () -> banner.getVisibility() == View.VISIBLE);
            // Two dots, one per banner the test expects the server to send.
            assertEquals(2, dots.getChildCount());
            ((ViewGroup) banner).getChildAt(0).performClick();
            host.runUntil(CommonWebPage.class, 3000);
            String url = host.current().getIntent().getStringExtra(CommonWebPage.WEBVIEW_URL);
            // Either banner may be first in the pager, so either page's URL is accepted; the URL
            // is also the failure message.
            assertTrue(url, url.endsWith("/privacy.html") || url.endsWith("/agreement.html"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void withoutThePaySwitchTheMessagesTabKeepsTheBannersHidden() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // a user on the server's black list: the app holds paid features back
            PayManager.getInstance().configCache = null;
            // The user's own id goes on the list straight after login, before the app starts.
            server.getState().config.put("black_list", AppHost.loginThroughServer().userInfo.userId);
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
            AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
            waitFor(host, () -> host.find(HomeActivity.class) != null && shown(host.find(HomeActivity.class)) != null);
            HomeActivity home = host.find(HomeActivity.class);
            home.findViewById(R.id.cl_tab_3).performClick();
            waitFor(host, () -> shown(home) instanceof MineMessageFragment);
            LoopViewPager banner = shown(home).getView().findViewById(R.id.lvp_banner);
            // Waits until the banner has its adapter, so the hidden check below is made after the
            // banners were handled rather than before they loaded.
            waitFor(host, () -> banner.getAdapter() != null);
            host.run(300);
            assertEquals(View.GONE, banner.getVisibility());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void anAnchorTheUserReportedIsLeftOutOfThePopularList() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // The report list is saved as a JSON array of user ids before home opens, so the first
            // load already leaves that anchor out.
            AppHost host = openDiscover(server, me -> PrefUtils.putString(RuntimeEnvironment.getApplication(),
                    PreferenceKeys.reportUserIdListKey, "[\"a0001\"]"));
            AnchorPopularListFragment popular = discover(host).anchorPopularListFragment;
            // One fewer than the server's anchors, so the test passes only if the reported anchor,
            // and only that one, is dropped.
            waitFor(host, () -> popular.mData.size() == server.getState().anchors().size() - 1);
            host.run(300);
            for (DorvolioRoomBean room : popular.mData) {
                assertFalse(room.userId.equals("a0001"));
            }
            assertFalse(texts(popular.recyclerView).contains(server.getState().user("a0001").nickname));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /** Logs in and opens home, which shows a default user Discover from the start. */
    private static AppHost openDiscover(ReplacementServer server, Setup setup) throws Exception {
        // Set before login and launch, so the app's first read of the config finds the switch on.
        server.getState().config.put("paySwitch", "1");
        // the app keeps the switch it read for the process: it asks this server again
        PayManager.getInstance().configCache = null;
        // Returns the saved register bean, which setup receives as me.
        RegisterBean me = AppHost.loginThroughServer();
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        if (setup != null) {
            setup.run(me);
        }
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000);
        // Waits until home exists and Discover is its single shown fragment; while shown() returns
        // null or another fragment, waiting goes on.
        waitFor(host, () -> host.find(HomeActivity.class) != null && shown(host.find(HomeActivity.class)) instanceof ViewPageFragment);
        return host;
    }

    private interface Setup {
        void run(RegisterBean me) throws Exception;
    }

    private static ViewPageFragment discover(AppHost host) {
        Fragment shown = shown(host.find(HomeActivity.class));
        assertTrue(shown instanceof ViewPageFragment);
        return (ViewPageFragment) shown;
    }

    /**
     * Runs the host until the condition holds or 20 seconds pass, then asserts it, so a timeout
     * fails here instead of letting the test go on.
     */
    private static void waitFor(AppHost host, java.util.function.BooleanSupplier done) {
        host.runUntil(done, 20000);
        assertTrue(done.getAsBoolean());
    }

    /** The texts the list's shown rows display. */
    private static List<String> texts(View view) {
        // Walks the tree depth-first, collecting non-empty texts in view order; a view that is not
        // VISIBLE is skipped with its whole subtree, so hidden or gone rows add nothing.
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The one fragment in home's container that is added and not hidden; null when none or more. */
    private static Fragment shown(HomeActivity home) {
        // Only fragments in fragment_container count; a second match returns null at once, so two
        // visible fragments are never mistaken for one.
        Fragment found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container && f.isAdded() && !f.isHidden()) {
                if (found != null) {
                    return null;
                }
                found = f;
            }
        }
        return found;
    }
}
