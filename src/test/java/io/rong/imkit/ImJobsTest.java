/*
 * Runs the hosted app against a fresh ReplacementServer and checks what reaches home from the IM
 * client and the push socket. anchorSays puts messages into RongIMClient directly, keyed by each
 * anchor's numeric id. The tests then read the messages tab, the unread badge, conversation
 * screens and the popular list to see how the app responds. openHome skips the language screen and
 * waits for an IM user, while the badge test goes through login and the language choice itself.
 * The helpers first and all search a window's view tree depth-first, so tests find views that have
 * no fixed id by their type.
 */
package io.rong.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.ReplacementServer;
import backend.ServerState;

import com.belrivex.dorvolio.WelcomeActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.dialog.VipDialog;
import com.belrivex.dorvolio.dorvolio.home.AnchorPopularAdapter;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.LanguageSelectActivity;
import com.belrivex.dorvolio.dorvolio.login.LoginActivity;
import com.belrivex.dorvolio.dorvolio.mine.PersonalActivity;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.telritix.metu.AppHost;
import com.telritix.metu.HostedApplication;
import com.telritix.metu.R;

import io.rong.imkit.rongim.ConversationActivity;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * IM and socket pushes on home: the messages tab lists the conversations the IM holds, its badge
 * counts unread messages, a non-VIP opens only so many new conversations, a profile's chat button
 * opens the conversation, and an anchor status push redraws her dot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ImJobsTest {

    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // The IM stand-in keeps its conversations for the JVM, as the IM cloud would for the account.
        RongIMClient.getInstance().logout();
        server = new ReplacementServer();
        server.start();
    }

    @After
    public void stopServer() {
        AppHost.end();
        server.stop();
    }

    @Test
    public void theMessagesTabListsTheConversationsTheImHoldsWithTheNamesAnEarlierRunKept() {
        AppHost.loginThroughServer();
        AppHost host = openHome();
        ListView list = messagesTab(host);
        // With no conversation held yet, the tab shows its empty text.
        assertTrue(host.texts().contains("No conversations"));
        // an earlier run learnt her name: the IM service kept it in the database
        List<ServerState.User> anchors = server.getState().anchors();
        // The last anchor in the server's list is used. Her name goes into the database under her
        // vsId before she writes, so her row takes the name from there.
        ServerState.User her = anchors.get(anchors.size() - 1);
        ServiceLocator.getService(DBService.class).insertRongUserInfo(String.valueOf(her.id), her.nickname, null);
        anchorSays(her, "Hello");
        host.run(500);
        // Exactly one row appears, holding both her message and the name stored above.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(host.texts().contains("Hello"));
        assertTrue(host.texts().contains(her.nickname));
    }

    @Test
    public void homeBadgeCountsUnreadMessagesFromTheFirstRunUntilTheConversationIsOpened() {
        // the first run: a new home replaces the one that asked the language
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(LoginActivity.class, 5000);
        host.current().findViewById(R.id.tv_quick_login).performClick();
        host.runUntil(LanguageSelectActivity.class, 10000);
        host.current().findViewById(R.id.rl_language_1).performClick();
        host.current().findViewById(R.id.tv_start_language).performClick();
        host.run(1000);
        // After the language choice a new home opens. The badge is read from that home once the IM
        // client has a current user.
        host.runUntil(() -> RongIMClient.getInstance().getCurrentUserId() != null, 5000);
        TextView badge = host.find(HomeActivity.class).findViewById(R.id.tv_message_num);
        ServerState.User anchor = server.getState().user("a0001");
        anchorSays(anchor, "one");
        anchorSays(anchor, "two");
        host.run(500);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two unread messages from one anchor make the badge read 2.
        assertEquals("2", badge.getText().toString());

        ListView list = messagesTab(host);
        open(list, anchor);
        host.runUntil(ConversationActivity.class, 3000);
        // Opening her conversation clears the unread count and hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void aNonVipOpensNoMoreNewConversationsThanTheConfigAllows() {
        AppHost.loginThroughServer();
        AppHost host = openHome();
        // The limit comes from the server config key user_look_up_robot_limit, or 10 when absent.
        // With 10, the loop writes from anchors 0 through 10, eleven conversations, so the server
        // must hold at least limit plus one anchors.
        int limit = Integer.parseInt(server.getState().config("user_look_up_robot_limit", "10"));
        List<ServerState.User> anchors = server.getState().anchors();
        for (int i = 0; i <= limit; i++) {
            anchorSays(anchors.get(i), "hi " + i);
        }
        ListView list = messagesTab(host);
        host.run(500);
        // Opening each of the first limit conversations, and closing it again, must not raise the
        // VIP prompt.
        for (int i = 0; i < limit; i++) {
            open(list, anchors.get(i));
            host.runUntil(ConversationActivity.class, 3000);
            assertTrue(host.current() instanceof ConversationActivity);
            host.current().finish();
            host.run(300);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof VipDialog);

        // The conversation past the limit raises a VipDialog, and home stays in front with no
        // conversation opened.
        open(list, anchors.get(limit));
        host.run(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipDialog);
        assertTrue(dialog.isShowing());
        assertTrue(host.current() instanceof HomeActivity);
        dialog.dismiss();

        // A conversation opened before stays open to her.
        open(list, anchors.get(0));
        host.runUntil(ConversationActivity.class, 3000);
        assertTrue(host.current() instanceof ConversationActivity);
    }

    @Test
    public void theChatButtonOnAProfileOpensTheConversationWithHer() {
        AppHost.loginThroughServer();
        AppHost host = openHome();
        ServerState.User anchor = server.getState().user("a0001");
        // Opens her profile with the pupularfragment source. The two seconds let it load her data
        // before the chat button is pressed.
        ActivityLauncher.startPersonalActivity(host.current(), anchor.userId, false, anchor.appId, "pupularfragment");
        host.runUntil(PersonalActivity.class, 5000);
        host.run(2000);
        host.current().findViewById(R.id.iv_message).performClick();
        host.runUntil(ConversationActivity.class, 3000);
        ConversationActivity chat = host.find(ConversationActivity.class);
        assertNotNull(host.current() + " " + host.texts(), chat);
        // The title shows her nickname, and opening the chat has stored the same nickname in the
        // database under her vsId.
        assertEquals(anchor.nickname, ((TextView) chat.findViewById(R.id.rc_title)).getText().toString());
        assertEquals(anchor.nickname, ServiceLocator.getService(DBService.class).queryUserInfo(String.valueOf(anchor.id)).nickName);

        // The first EditText and the first Button in depth-first order are taken as the message
        // input and the send button.
        EditText input = first(chat.getWindow().getDecorView(), EditText.class);
        input.setText("Hi Aanya");
        first(chat.getWindow().getDecorView(), Button.class).performClick();
        host.run(500);
        assertTrue(host.texts().contains("Hi Aanya"));
        // The first conversation in the IM list must be the one with her vsId.
        Conversation conversation = RongIMClient.getInstance().getConversationList().get(0);
        assertEquals(String.valueOf(anchor.id), conversation.getTargetId());
    }

    @Test
    public void anAnchorStatusPushChangesHerRowOnThePopularList() {
        RegisterBean me = AppHost.loginThroughServer();
        // Status dots show only to VIPs: the account is made VIP on the server for this test.
        server.getState().user(me.userInfo.userId).vipExpire = System.currentTimeMillis() + 86400000L;
        // no online-state poll in between: only the pushes change her row
        server.getState().config.put("anchorTimeRefreshTime", "3600000");
        AppHost host = openHome();
        // Waits until the socket is up and the app sees the user as VIP, since the dots show only
        // to VIPs.
        host.runUntil(() -> server.getPushServer().isOnline(me.userInfo.userId) && UserStore.isVip(), 8000);
        host.find(HomeActivity.class).findViewById(R.id.cl_tab_2).performClick();
        // A one-slot array lets the lambda store the list it found, so the test can reuse it after
        // the wait.
        RecyclerView[] rows = new RecyclerView[1];
        // popularList returns null until the list is shown, so the wait repeats until a shown list
        // has child views and data.
        host.runUntil(() -> (rows[0] = popularList(host)) != null && rows[0].getChildCount() > 0
                && !((AnchorPopularAdapter) rows[0].getAdapter()).getData().isEmpty(), 8000);
        host.run(300);
        AnchorPopularAdapter adapter = (AnchorPopularAdapter) rows[0].getAdapter();
        String userId = adapter.getData().get(0).userId;
        ImageView dot = rows[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_dot_state);
        // Before any push, the dot has no image set.
        assertNull(dot.getDrawable());

        // The server pushes busy for the first row's anchor, and her adapter entry must change
        // status within 5000 ms.
        server.getEndpoints().setAnchorStatus(userId, ServerState.STATUS_BUSY);
        host.runUntil(() -> adapter.getData().get(0).status == ServerState.STATUS_BUSY, 5000);
        assertEquals(ServerState.STATUS_BUSY, adapter.getData().get(0).status);
        // the dot drawn is her busy one
        host.runUntil(() -> color(dot) == 0xFFFF9800, 3000);
        assertEquals(0xFFFF9800, color(dot));
        // Pushing online again changes the entry back, so each push updates the row and not only
        // the first.
        server.getEndpoints().setAnchorStatus(userId, ServerState.STATUS_ONLINE);
        host.runUntil(() -> adapter.getData().get(0).status == ServerState.STATUS_ONLINE, 5000);
        assertEquals(ServerState.STATUS_ONLINE, adapter.getData().get(0).status);
    }

    /**
     * Reads the dot's fill colour from its background. The background must be a GradientDrawable,
     * or the cast throws.
     */
    private static int color(ImageView dot) {
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }

    /** A message from the anchor arrives, as the IM cloud delivers it: IM ids are the users' vsIds. */
    private static void anchorSays(ServerState.User anchor, String text) {
        // Sender and target are both her vsId, so the message lands in a private conversation with
        // her as its target.
        String vsId = String.valueOf(anchor.id);
        RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, vsId, vsId,
                TextMessage.obtain(text), null);
    }

    /** Opens the messages tab and returns its conversation list. */
    private static ListView messagesTab(AppHost host) {
        HomeActivity home = host.find(HomeActivity.class);
        // Taps tab 3 on home and gives it 500 ms. The first ListView in home's tree is taken as
        // the conversation list, and the assert stops the test if there is none.
        home.findViewById(R.id.cl_tab_3).performClick();
        host.run(500);
        ListView list = first(home.getWindow().getDecorView(), ListView.class);
        assertNotNull(list);
        return list;
    }

    /** Taps the row of the conversation with this user. */
    private static void open(ListView list, ServerState.User anchor) {
        String vsId = String.valueOf(anchor.id);
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        // Finds the row by its target id, then clicks it with a view that the adapter builds for
        // that position rather than one taken from the list.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (vsId.equals(adapter.getItem(i).getConversationTargetId())) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        // With no row for her, the test fails with her vsId in the message.
        throw new AssertionError("no conversation with " + vsId);
    }

    private static RecyclerView popularList(AppHost host) {
        // Only a shown RecyclerView with an AnchorPopularAdapter counts, so a hidden list is
        // skipped. Null means no such list is shown yet.
        for (RecyclerView r : all(host.current().getWindow().getDecorView(), RecyclerView.class)) {
            if (r.getAdapter() instanceof AnchorPopularAdapter && r.isShown()) {
                return r;
            }
        }
        return null;
    }


    /**
     * Returns null when the tree holds no view of that type.
     */
    private static <V extends View> V first(View root, Class<V> type) {
        List<V> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Collects matches in pre-order: the root first, then each child's subtree in index order, so
     * first returns the topmost match on the earliest branch.
     */
    private static <V extends View> List<V> all(View root, Class<V> type) {
        List<V> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Opens the app logged in, its language chosen before, and waits for the IM connection. */
    private static AppHost openHome() {
        // Marking the first home as opened skips the language screen, so launch goes straight to
        // home. The IM wait means anchorSays runs only after the client has a current user.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), PreferenceKeys.hadOpenMainActivityFirstKey, true);
        AppHost host = AppHost.launch(WelcomeActivity.class).runUntil(HomeActivity.class, 8000);
        host.runUntil(() -> RongIMClient.getInstance().getCurrentUserId() != null, 5000);
        return host;
    }
}
