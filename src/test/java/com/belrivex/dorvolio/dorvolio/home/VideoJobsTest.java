/*
 * Covers anchor profiles, the video pager, the after-call screen and the report flow against a
 * locally started ReplacementServer, whose anchors list supplies the expected names, ids and video
 * addresses. openHome clears the pager's static goddessDetails cache and two match session fields,
 * logs in, optionally extends VIP on the server, and launches from WelcomeActivity.
 * firstPopularAnchor waits for the Discover tab and its popular list, then maps the first row back
 * to a server anchor, and tapFirstPopularRow opens that row. shownVideoPage and popularList reach
 * into fragment managers for the views under test. Started chat and call screens are checked only
 * through their recorded intents, and server effects through its event list and HTTP port.
 */
package com.belrivex.dorvolio.dorvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.dialog.MatchDialog;
import com.belrivex.dorvolio.dorvolio.dialog.VipDialog;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;
import com.google.gson.JsonObject;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;

import io.agora.openlive.activities.LiveActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Anchor profiles, the video pager, the after-call screen and reports, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class VideoJobsTest {

    @Test
    public void likeOnAnAnchorProfileShowsTheMatchDialogAfterThreeSecondsAndItOpensTheChat() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            // The first server anchor is opened directly through ActivityLauncher, so this test
            // does not depend on the popular list.
            ServerState.User anchor = server.getState().anchors().get(0);
            // The anchor's numeric id, as a string, is what the app copies, chats with and
            // reports; the profile itself is opened by userId.
            String vsId = String.valueOf(anchor.id);
            ActivityLauncher.startPersonalActivity(host.find(HomeActivity.class), anchor.userId, false, anchor.appId, "test");
            // After PersonalActivity appears, a further 1.5 seconds lets the profile's data and
            // secret list load.
            host.runUntil(PersonalActivity.class, 3000).run(1500);
            PersonalActivity page = host.find(PersonalActivity.class);

            // Tapping the ID copies the numeric id, so the clip's first item must equal vsId.
            page.findViewById(R.id.tv_id).performClick();
            ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(vsId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            page.findViewById(R.id.iv_like).performClick();
            // Taking the uptime right after the like lets the check below prove that the dialog
            // waited at least three seconds, while the wait itself allows up to ten.
            long liked = SystemClock.uptimeMillis();
            host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof MatchDialog, 10000);
            assertTrue(SystemClock.uptimeMillis() - liked >= 3000);
            // The like must also reach the server as a user_like_robot event naming this anchor.
            assertTrue(likeEventSent(server, vsId));
            MatchDialog dialog = (MatchDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The IM conversation with the anchor must end with the you_like_both text once the
            // dialog shows.
            assertEquals(page.getString(R.string.you_like_both), lastMessage(host, vsId));

            dialog.findViewById(R.id.tv_ensure).performClick();
            // getNextStartedActivity consumes the intent, and its targetId query parameter must be
            // the anchor's numeric id.
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(vsId, chat.getData().getQueryParameter("targetId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void secretOnAnAnchorProfileOpensThePagerPlayingThatVideo() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            ServerState.User anchor = server.getState().anchors().get(0);
            ActivityLauncher.startPersonalActivity(host.find(HomeActivity.class), anchor.userId, false, anchor.appId, "test");
            host.runUntil(PersonalActivity.class, 3000).run(1500);
            // The loop finds the first secret with a video address; if none has one, get runs past
            // the list's end and the test fails with an exception.
            int video = 0;
            while (anchor.secrets.get(video).videoAddress == null) {
                video++;
            }
            RecyclerView secrets = host.find(PersonalActivity.class).findViewById(R.id.recyclerView_secret);
            // The adapter position is assumed to match the order of the server's secrets list.
            secrets.findViewHolderForAdapterPosition(video).itemView.findViewById(R.id.iv_head).performClick();
            host.runUntil(VideoViewPagerActivity.class, 3000).run(500);
            PersonalVideoFragment page = null;
            // The last PersonalVideoFragment found is kept; if there is none, page stays null and
            // the next line throws.
            for (Fragment f : host.find(VideoViewPagerActivity.class).getSupportFragmentManager().getFragments()) {
                page = f instanceof PersonalVideoFragment ? (PersonalVideoFragment) f : page;
            }
            assertEquals(anchor.nickname, ((TextView) page.getView().findViewById(R.id.tv_name)).getText().toString());
            // endsWith allows the app to put a host in front of the address, and assertServedVideo
            // then proves the server answers the full URL.
            assertTrue(page.mVideoPlayer.getResourceDescripor().getUrl().endsWith(anchor.secrets.get(video).videoAddress));
            assertServedVideo(page.mVideoPlayer.getResourceDescripor().getUrl());
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void popularRowOpensThePagerThatPlaysTheAnchorsVideoAndItsHeadOpensTheProfile() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            ServerState.User anchor = firstPopularAnchor(server, host);
            tapFirstPopularRow(host);
            host.runUntil(VideoViewPagerActivity.class, 3000).run(1500);
            VideoFragment page = shownVideoPage(host);
            assertEquals(anchor.nickname, ((TextView) page.getView().findViewById(R.id.tv_name)).getText().toString());
            assertTrue(page.mVideoPlayer.getResourceDescripor().getUrl().endsWith(anchor.secrets.get(0).videoAddress));
            assertServedVideo(page.mVideoPlayer.getResourceDescripor().getUrl());
            // The player's render view must be the first child of videoParent, which ties the
            // player to the page's layout.
            assertSame(page.mVideoPlayer.getRenderView(page.getContext()), page.videoParent.getChildAt(0));

            // The top-left area opens the profile and closes the pager, so VideoViewPagerActivity
            // is no longer found.
            page.getView().findViewById(R.id.view_top_left_bg).performClick();
            host.runUntil(PersonalActivity.class, 3000).run(300);
            assertNull(host.find(VideoViewPagerActivity.class));
            assertEquals(anchor.userId, host.find(PersonalActivity.class).getIntent().getStringExtra("userId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void anchorWithoutVideosOpensTheProfileInsteadOfThePager() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            ServerState.User anchor = firstPopularAnchor(server, host);
            // The secrets are cleared after the list has loaded but before the tap, so the app
            // must read them after this point; with none it opens the profile, and the wait is
            // five seconds instead of three.
            anchor.secrets.clear();
            tapFirstPopularRow(host);
            host.runUntil(PersonalActivity.class, 5000).run(300);
            assertNull(host.find(VideoViewPagerActivity.class));
            assertEquals(anchor.userId, host.find(PersonalActivity.class).getIntent().getStringExtra("userId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void afterCallScreenPlaysTheMatchVideoOffersVipForTheNextMatchAndReports() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            ServerState.User anchor = server.getState().anchors().get(0);
            String video = "http://127.0.0.1:" + server.getHttpPort() + "/oss/" + anchor.videoUrl;
            HashMap<String, String> finishParams = new HashMap<>();
            finishParams.put("randomVideo", video);
            // A one-element array lets the lambda record the call, because locals captured by a
            // lambda must be effectively final.
            boolean[] called = new boolean[1];
            // The randomVideo entry is what the screen plays, so the player's URL must equal it
            // exactly.
            ServiceLocator.getService(DorvolioService.class).startGoRandomFinishActivity(anchor.userId, anchor.appId,
                    host.find(HomeActivity.class), finishParams, false, () -> called[0] = true);
            host.runUntil(RandomFinishActivity.class, 3000).run(500);
            RandomFinishActivity screen = host.find(RandomFinishActivity.class);
            // The callback has already run by the time the after-call screen is up.
            assertTrue(called[0]);
            assertEquals(anchor.nickname, ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
            assertEquals(video, screen.mVideoPlayer.getResourceDescripor().getUrl());

            // A non-VIP user's tap on "match next" shows VipDialog; dismissing it lets the report
            // tap below reach the screen.
            screen.findViewById(R.id.rl_match_next).performClick();
            host.run(1000);
            assertTrue(ShadowDialog.getLatestDialog() instanceof VipDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();

            screen.findViewById(R.id.iv_report).performClick();
            host.runUntil(ReportAllActivity.class, 3000);
            // The report screen receives the anchor's numeric id as its vsId extra.
            assertEquals(String.valueOf(anchor.id), host.find(ReportAllActivity.class).getIntent().getStringExtra("vsId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void reportNeedsAReasonThenHidesTheAnchorFromTheListAndClosesItsVideo() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Both report lists are emptied before home opens, so the empty-string check below
            // shows that a submit without a reason stored nothing.
            PrefUtils.putString(app, PreferenceKeys.reportVsIdListKey, "");
            PrefUtils.putString(app, PreferenceKeys.reportUserIdListKey, "");
            AppHost host = openHome(server);
            ServerState.User anchor = firstPopularAnchor(server, host);
            tapFirstPopularRow(host);
            host.runUntil(VideoViewPagerActivity.class, 3000).run(1500);
            shownVideoPage(host).getView().findViewById(R.id.iv_report).performClick();
            host.runUntil(ReportAllActivity.class, 3000).run(300);
            ReportAllActivity report = host.find(ReportAllActivity.class);

            ((EditText) report.findViewById(R.id.editText)).setText("fake profile");
            report.findViewById(R.id.tv_submit).performClick();
            host.run(300);
            assertFalse(report.isFinishing());
            assertEquals("", PrefUtils.getString(app, PreferenceKeys.reportUserIdListKey, ""));

            RecyclerView reasons = report.findViewById(R.id.recyclerView);
            // Choosing the first reason and submitting closes both the report screen and the
            // pager, and the anchor is gone from the popular list's data.
            reasons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content).performClick();
            report.findViewById(R.id.tv_submit).performClick();
            host.run(500);
            assertNull(host.find(ReportAllActivity.class));
            assertNull(host.find(VideoViewPagerActivity.class));
            for (DorvolioRoomBean room : popularList(host).mData) {
                assertFalse(anchor.userId.equals(room.userId));
            }
        } finally {
            AppHost.end();
            server.stop();
        }
    }


    @Test
    public void vipWithALinkCardSeesTheStatusGuideOnceAndTheFreeCallStartsTheCall() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The guide flag starts false so the guide can show, and isOnline starts false so
            // reading true after the tap proves the free call set it.
            PrefUtils.putBoolean(app, PreferenceKeys.showStatusGuideViewKey, false);
            UserSessionState.isOnline = false;
            AppHost host = openHome(server, true);
            ServerState.User anchor = firstPopularAnchor(server, host);
            // The link card is set after home has loaded and before the tap, so the pager opened
            // below sees one card.
            UserSessionState.linkCardNum = 1;
            tapFirstPopularRow(host);
            host.runUntil(VideoViewPagerActivity.class, 3000).run(1500);
            VideoViewPagerActivity pager = host.find(VideoViewPagerActivity.class);
            // The guide is searched in the pager's whole window; its parent must also hold a
            // visible free-call marker.
            View guide = pager.getWindow().getDecorView().findViewById(R.id.svga_popular);
            assertNotNull(guide);
            assertEquals(View.VISIBLE, ((View) guide.getParent()).findViewById(R.id.iv_free).getVisibility());
            // Showing the guide stores showStatusGuideViewKey as true.
            assertTrue(PrefUtils.getBoolean(app, PreferenceKeys.showStatusGuideViewKey, false));

            View page = shownVideoPage(host).getView();
            // cl_call_me is INVISIBLE for this user, and the free-card call is used instead.
            assertEquals(View.INVISIBLE, page.findViewById(R.id.cl_call_me).getVisibility());
            // The free call finishes the pager and starts the call for the anchor; the call screen
            // is not opened.
            page.findViewById(R.id.cl_freecard_call).performClick();
            assertTrue(pager.isFinishing());
            assertTrue(UserSessionState.isOnline);
            assertLiveStarted(String.valueOf(anchor.id));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void sayHiOnThePagerOpensTheChatAndShowsNoGuideToANonVip() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            // The guide flag is false as in the VIP test, yet no guide appears for a non-VIP user.
            PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.showStatusGuideViewKey, false);
            AppHost host = openHome(server);
            ServerState.User anchor = firstPopularAnchor(server, host);
            tapFirstPopularRow(host);
            host.runUntil(VideoViewPagerActivity.class, 3000).run(1500);
            VideoViewPagerActivity pager = host.find(VideoViewPagerActivity.class);
            assertNull(pager.getWindow().getDecorView().findViewById(R.id.svga_popular));

            // Say-hi finishes the pager and starts the chat, whose targetId is the anchor's
            // numeric id.
            shownVideoPage(host).getView().findViewById(R.id.iv_sayhi).performClick();
            assertTrue(pager.isFinishing());
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            assertEquals(String.valueOf(anchor.id), chat.getData().getQueryParameter("targetId"));
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    @Test
    public void afterCallScreenPlaysTheAnchorsOwnVideoAndItsMessageAndCallReachTheAnchor() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            AppHost host = openHome(server);
            ServerState.User anchor = server.getState().anchors().get(0);
            String vsId = String.valueOf(anchor.id);
            // With null params and no randomVideo entry, the screen plays the anchor's first
            // secret video instead.
            ServiceLocator.getService(DorvolioService.class).startGoRandomFinishActivity(anchor.userId, anchor.appId,
                    host.find(HomeActivity.class), null, false, () -> { });
            host.runUntil(RandomFinishActivity.class, 3000).run(300);
            RandomFinishActivity screen = host.find(RandomFinishActivity.class);
            assertTrue(screen.mVideoPlayer.getResourceDescripor().getUrl().endsWith(anchor.secrets.get(0).videoAddress));

            screen.findViewById(R.id.iv_send_message).performClick();
            // Consuming the chat intent here lets assertLiveStarted's peek see the call intent
            // that the next tap starts.
            Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(vsId, chat.getData().getQueryParameter("targetId"));
            screen.findViewById(R.id.cl_call_me).performClick();
            assertLiveStarted(vsId);
        } finally {
            AppHost.end();
            server.stop();
        }
    }

    /**
     * Logs in through the server, skips the first-run language choice and opens home with no cached
     * state. A default user sees the discover tab with the anchor lists.
     */
    private static AppHost openHome(ReplacementServer server) {
        return openHome(server, false);
    }

    /** As above; a VIP is set up on the server's user before the app loads it. */
    private static AppHost openHome(ReplacementServer server, boolean vip) {
        // goddessDetails is a static cache on the pager activity, and the two session fields are
        // static too; clearing them keeps an earlier test's anchors, cards and pending request out
        // of this one.
        VideoViewPagerActivity.goddessDetails.clear();
        UserSessionState.matchCardNum = 0;
        UserSessionState.pendingRequestId = null;
        String userId = AppHost.loginThroughServer().userInfo.userId;
        if (vip) {
            // The expiry is set one day (86400000 ms) ahead, after the login that created the
            // user.
            server.getState().user(userId).vipExpire = System.currentTimeMillis() + 86400000L;
        }
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        // One second after home appears is all the helper waits; callers wait for lists
        // themselves.
        return AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 5000).run(1000);
    }

    /** Opens the discover tab and waits for the popular list; the server's anchor on its first row. */
    private static ServerState.User firstPopularAnchor(ReplacementServer server, AppHost host) {
        // A single eight-second deadline covers both waits, so the list wait gets only what the
        // tab wait left.
        long end = System.currentTimeMillis() + 8000;
        // the tab shows once the pay switch reaches home
        while (System.currentTimeMillis() < end && host.find(HomeActivity.class).findViewById(R.id.cl_tab_2).getVisibility() != View.VISIBLE) {
            host.run(100);
        }
        // The click happens even if the wait ran out; the assertions below then report the
        // failure.
        host.find(HomeActivity.class).findViewById(R.id.cl_tab_2).performClick();
        // The wait ends once the list fragment, its RecyclerView and a bound row 0 all exist; each
        // popularList call searches the fragments again.
        while (System.currentTimeMillis() < end && (popularList(host) == null || popularList(host).recyclerView == null
                || popularList(host).recyclerView.findViewHolderForAdapterPosition(0) == null)) {
            host.run(100);
        }
        assertNotNull(popularList(host));
        // The row's userId is mapped back to the server anchor, and the AssertionError names the
        // id when none matches.
        String userId = popularList(host).mData.get(0).userId;
        for (ServerState.User anchor : server.getState().anchors()) {
            if (anchor.userId.equals(userId)) {
                return anchor;
            }
        }
        throw new AssertionError("no anchor " + userId);
    }

    private static void tapFirstPopularRow(AppHost host) {
        // ll_parent is the tap target of row 0, which must still be bound.
        popularList(host).recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_parent).performClick();
    }

    private static AnchorPopularListFragment popularList(AppHost host) {
        // The popular list comes from the first ViewPageFragment found; the result is null before
        // Discover's fragment exists, and the field itself may still be null.
        for (Fragment f : host.find(HomeActivity.class).getSupportFragmentManager().getFragments()) {
            if (f instanceof ViewPageFragment) {
                return ((ViewPageFragment) f).anchorPopularListFragment;
            }
        }
        return null;
    }

    private static VideoFragment shownVideoPage(AppHost host) {
        VideoViewPagerActivity pager = host.find(VideoViewPagerActivity.class);
        assertNotNull(pager);
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // The page the user sees is the VideoFragment whose user-visible hint is set, and the
            // first such fragment wins.
            if (f instanceof VideoFragment && f.getUserVisibleHint()) {
                return (VideoFragment) f;
            }
        }
        throw new AssertionError("no video page shown");
    }

    /** The server answers the URL the player is given with a video. */
    private static void assertServedVideo(String url) throws Exception {
        // A real HTTP request to the URL must return 200 with content type video/mp4, and the
        // finally block disconnects even when an assertion fails.
        HttpURLConnection video = (HttpURLConnection) new URL(url).openConnection();
        try {
            assertEquals(200, video.getResponseCode());
            assertEquals("video/mp4", video.getContentType());
        } finally {
            video.disconnect();
        }
    }

    /** The call screen started for the anchor as a call of the user's own, not yet opened. */
    private static void assertLiveStarted(String vsId) {
        // The call intent is peeked, not consumed, and the call screen is never opened.
        Intent live = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        // A call the user starts is marked FromMySelfCall, and the anchor's id travels in the
        // ohterVsId extra.
        assertEquals("FromMySelfCall", live.getStringExtra("from"));
        assertEquals(vsId, live.getStringExtra("ohterVsId"));
    }

    private static boolean likeEventSent(ReplacementServer server, String vsId) {
        // The list is iterated while holding its monitor, so any writer that synchronizes on it
        // cannot change it during the loop.
        synchronized (server.getState().events) {
            for (JsonObject event : server.getState().events) {
                // An event matches when its event field is user_like_robot and its extra text
                // contains the vsId.
                if (event.has("event") && "user_like_robot".equals(event.get("event").getAsString())
                        && event.get("extra").getAsString().contains(vsId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The newest message in the private conversation with targetId, from the IM client. */
    private static String lastMessage(AppHost host, String targetId) {
        // A one-element array carries the callback's result out to the caller.
        final String[] text = new String[1];
        // The count of 1 limits the answer to a single message of the private conversation.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        // An empty history gives "", and otherwise the message content is read as
                        // a TextMessage.
                        text[0] = messages.isEmpty() ? "" : ((TextMessage) messages.get(0).getContent()).getContent();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        // The 100 ms run gives the callback time to fire; if it has not, or onError ran, the
        // result stays null.
        host.run(100);
        return text[0];
    }
}
