/*
 * Implements the app's IM service on the RongCloud kit, with state kept in static fields shared by
 * every instance: the application context set by init, a user-info cache backed by the database, a
 * one-shot token-retry flag, and the unread observer together with the screen that owns it. init
 * sets up the kit, registers the user-info provider and caches the system user. connection then
 * connects and fetches a new token from the server once if the kit rejects the first. Notices the
 * app makes itself are inserted locally, while gifts and links are sent as text messages.
 */
package io.rong.imkit.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserAo;
import com.belrivex.dorvolio.dorvolio.network.data.IMUserTokenBean;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.rongim.RongImConfig;
import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.rongim.NewSubConversationListFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * IRongIMService on the RongCloud IM kit: connection with the server's IM token, the unread count
 * (posted as EventBusBaseData.IMNUMCHANGE with "num"), the conversation list, and the messages the
 * app sends or shows locally. Conversations are keyed by the other user's id; the app's own
 * notices go to the system conversation SYSTEM_ID. The users' names and pictures are kept in the
 * database too, so a later run shows them before it learns them again.
 */
public class IRongIMServiceImp implements IRongIMService {

    private static final String TAG = "IRongIMServiceImp";

    /**
     * Target id of the system conversation (welcome, VIP and feedback notices).
     */
    public static final String SYSTEM_ID = "999";

    /**
     * User info cache keyed by user id, guarded by synchronizing on the map itself. It is filled
     * by setUserInfoProvider and refreshUserInfo, and lazily from the database; clear empties it.
     */
    private static final Map<String, UserInfo> userInfos = new HashMap<>();

    /**
     * The application context saved by init. context() falls back to the holder's context when
     * init has not run.
     */
    private static Context context;

    /**
     * A refused token is dropped and a new one requested once per connection call.
     */
    private static boolean tokenRetried;

    /**
     * The screen that added the unread observer: another screen's removal (an old home closing
     * after a new one opened) leaves it in place.
     */
    private static WeakReference<Activity> observerOwner = new WeakReference<>(null);

    /**
     * One shared observer object, so add and remove always refer to the same instance. Each count
     * change is posted through EventBus with the count as a string, so 3 becomes "3".
     */
    private static final IUnReadMessageObserver unReadObserver = new IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int count) {
            EventBusBaseData eventBusBaseData = new EventBusBaseData();
            eventBusBaseData.KEY = EventBusBaseData.IMNUMCHANGE;
            eventBusBaseData.map = new HashMap<>();
            eventBusBaseData.map.put("num", String.valueOf(count));
            EventBus.getDefault().post(eventBusBaseData);
        }
    };

    private static Context context() {
        return context != null ? context : AppContextHolder.getContext();
    }

    @Override
    public String getSysName() {
        Context ctx = context();
        // The app's label as the package manager reports it. It is used as the system
        // conversation's name and in the welcome text.
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    @Override
    public String getSysPic() {
        Context ctx = context();
        // The app icon as a resource URI built from its numeric id, used as the system user's
        // picture.
        return "android.resource://" + ctx.getPackageName() + "/" + ctx.getApplicationInfo().icon;
    }

    @Override
    public void init(Context context) {
        // Stores the application context so that the static field never holds an activity.
        IRongIMServiceImp.context = context.getApplicationContext();
        RongIM.init(IRongIMServiceImp.context, AppConfig.getIMRongKey());
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            // The kit calls this when it needs a user's display info. The cache is checked first,
            // then the database. A user found in neither gets null and is not cached, so the next
            // request queries the database again.
            @Override
            public UserInfo getUserInfo(String userId) {
                synchronized (userInfos) {
                    if (!userInfos.containsKey(userId)) {
                        com.belrivex.service.db.UserInfo stored = ServiceLocator.getService(DBService.class).queryUserInfo(userId);
                        if (stored != null) {
                            userInfos.put(userId, userInfo(userId, stored.nickName, stored.headImg));
                        }
                    }
                    return userInfos.get(userId);
                }
            }
        }, true);
        // The system user is cached right after the provider is set, so system notices have a name
        // and picture from the start.
        setSystemUserInfo();
    }

    @Override
    public void connection(String token) {
        // The flag is reset on each call to connection, so each call allows one fresh token fetch
        // after a rejection.
        tokenRetried = false;
        connect(token);
    }

    private void connect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Logger.logWithTag(TAG, "im token incorrect");
                // The stored token is cleared before any retry, so a rejected token is not used
                // again on a later start.
                PrefUtils.putString(context(), RongImConfig.tokenKey, "");
                // A second rejection within the same connection call stops here, which prevents an
                // endless cycle of fetching and reconnecting.
                if (!tokenRetried) {
                    tokenRetried = true;
                    requestToken();
                }
            }

            @Override
            public void onSuccess(String userId) {
                Logger.logWithTag(TAG, "im connected " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.logWithTag(TAG, "im connect error " + errorCode);
            }
        });
    }

    /**
     * Asks the server for a new IM token for the logged-in user, stores it and connects with it.
     */
    private void requestToken() {
        RegisterBean registerBean = UserStore.getRegister(context());
        // Without a logged-in user there is nothing to request, so the retry ends silently.
        if (registerBean == null || registerBean.userInfo == null) {
            return;
        }
        IMUserAo imUserAo = new IMUserAo();
        imUserAo.headImg = registerBean.userInfo.headImg;
        imUserAo.token = registerBean.token;
        imUserAo.userId = registerBean.userInfo.userId;
        imUserAo.nickName = registerBean.userInfo.nickname;
        NetworkApi.requestImToken(imUserAo, new RetrofitCallback<IMUserTokenBean>() {
            @Override
            public void onSuccess(IMUserTokenBean imUserTokenBean) {
                // A missing or empty token is ignored. A valid token is saved before connecting,
                // so a later start can use it.
                if (imUserTokenBean != null && !TextUtils.isEmpty(imUserTokenBean.imToken)) {
                    PrefUtils.putString(context(), RongImConfig.tokenKey, imUserTokenBean.imToken);
                    connect(imUserTokenBean.imToken);
                }
            }
        });
    }

    @Override
    public void sendGiftMessage(String giftNumber, String giftUrl, String giftTitle, String targetId) {
        // Gifts go out as plain text: title Rose and number 3 become "[Rose] x3". The gift URL is
        // not part of the text.
        sendText(targetId, "[" + giftTitle + "] x" + giftNumber);
    }

    @Override
    public void sendLinkMessage(String sid, String url, String thumb) {
        // Only the URL goes out, as a text message to sid; the thumbnail is not sent.
        sendText(sid, url);
    }

    /**
     * The robot's text appears in its conversation as a message from the robot.
     */
    @Override
    public void sendRobotZText(String robotConversationId, String message) {
        insertIncoming(Conversation.ConversationType.PRIVATE, robotConversationId, message);
    }

    @Override
    public void inserVipMessage(String vipExpire) {
        // The text is "VIP: " followed by the expiry string exactly as given.
        insertIncoming(Conversation.ConversationType.SYSTEM, SYSTEM_ID, "VIP: " + vipExpire);
    }

    @Override
    public void insertFeedBackMessage(String type) {
        insertIncoming(Conversation.ConversationType.SYSTEM, SYSTEM_ID, context().getString(R.string.str_feedback_success));
    }

    @Override
    public void insertSystemMessage(String msg) {
        insertIncoming(Conversation.ConversationType.SYSTEM, SYSTEM_ID, msg);
    }

    @Override
    public Fragment getConversationListFragment() {
        // Returns a new fragment on every call; nothing here keeps a reference to it.
        return new NewSubConversationListFragment();
    }

    @Override
    public void refreshUserInfo(String userId, String name, String avatar) {
        // Follows the same path as setUserInfoProvider: the cache, the kit's cache and the
        // database.
        setUserInfoProvider(userId, name, avatar);
    }

    @Override
    public void setUserInfoProvider(String userId, String name, String avatar) {
        // Empty ids are ignored, so no cache or database entry gets an empty key.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        remember(userId, name, avatar);
        // Also written to the database, so the provider can answer for this user on a later run
        // before any refresh.
        ServiceLocator.getService(DBService.class).insertRongUserInfo(userId, name, avatar);
    }

    private static void remember(String userId, String name, String avatar) {
        UserInfo userInfo = userInfo(userId, name, avatar);
        synchronized (userInfos) {
            userInfos.put(userId, userInfo);
        }
        // The kit's own cache is refreshed outside the lock, replacing any info the kit already
        // holds for this id.
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    private static UserInfo userInfo(String userId, String name, String avatar) {
        // An empty or null avatar becomes a null picture rather than an empty URI.
        return new UserInfo(userId, name, TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
    }

    @Override
    public void addUnReadMessageCountChangedObserver() {
        // Records the most recently created screen as the owner. The kit registers the same
        // observer for private and system conversations only.
        observerOwner = new WeakReference<>(AppActivityManager.getInstance().getLatestCreatedActivity());
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unReadObserver,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
    }

    @Override
    public void removeUnReadMessageCountChangedObserver() {
        Activity owner = observerOwner.get();
        // Removal goes through only when the owner is null (collected or cleared) or finishing;
        // otherwise this call does nothing.
        if (owner != null && !owner.isFinishing()) {
            return;
        }
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unReadObserver);
    }

    /**
     * Marks the anchor's conversation read (content carries the anchor's id).
     */
    @Override
    public void userReadAngleMessage(String messageId, String content) {
        // Clears the unread state of the private conversation whose id is content, with no result
        // callback.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, content, null);
    }

    @Override
    public void insertLinkMessage(boolean isMine, String targetId, String content) {
        insertTextMessage(isMine, targetId, content);
    }

    @Override
    public void insertTextMessage(boolean isMine, String targetId, String content) {
        if (isMine) {
            // A message of the user's own is inserted locally as outgoing in the private
            // conversation; nothing goes over the network.
            RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, targetId,
                    TextMessage.obtain(content), null);
        } else {
            insertIncoming(Conversation.ConversationType.PRIVATE, targetId, content);
        }
    }

    /**
     * The IM stand-in has no hidden command message, so nothing is sent to the anchor.
     */
    @Override
    public void notifyAnchor(String userId, String sid, String agoraId, String sessionId, int sessionType) {
        Logger.logWithTag(TAG, "notifyAnchor " + agoraId + " " + sessionId + " " + sessionType);
    }

    /**
     * Opens the message list tab.
     */
    @Override
    public void showIMPop() {
        EventBusBaseData eventBusBaseData = new EventBusBaseData();
        eventBusBaseData.KEY = EventBusBaseData.goIMList;
        EventBus.getDefault().post(eventBusBaseData);
    }

    @Override
    public void startConversation(Activity mContext, String uid, String title) {
        // Needs both a screen and a user id; otherwise no conversation opens.
        if (mContext == null || TextUtils.isEmpty(uid)) {
            return;
        }
        RongIM.getInstance().startConversation(mContext, Conversation.ConversationType.PRIVATE, uid, title);
    }

    /**
     * The welcome notice in the system conversation (HomeActivity sends it once per install).
     */
    @Override
    public void sendSystemMessage() {
        // The text is "Welcome to " followed by the app label from getSysName.
        insertIncoming(Conversation.ConversationType.SYSTEM, SYSTEM_ID, "Welcome to " + getSysName());
    }

    @Override
    public void clear() {
        // The owner is cleared first, so the removal below finds no owner and really unregisters
        // the observer even while a screen is still open.
        observerOwner.clear();
        removeUnReadMessageCountChangedObserver();
        // Logs out of the kit, then empties the in-memory cache. Entries in the database stay.
        RongIM.getInstance().logout();
        synchronized (userInfos) {
            userInfos.clear();
        }
    }

    /**
     * The system user's name and picture come from the app itself, so no database lookup is
     * needed.
     */
    @Override
    public void setSystemUserInfo() {
        // set on every start, before the database is open
        remember(SYSTEM_ID, getSysName(), getSysPic());
    }

    /**
     * A tip shown in the conversation with the user messageId names, as sent by this user.
     */
    @Override
    public void sendTipContent(String messageId, String content) {
        // The tip is inserted locally as outgoing in the private conversation whose id is
        // messageId; nothing is sent.
        RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, messageId,
                TextMessage.obtain(content), null);
    }

    private void sendText(String targetId, String text) {
        // Empty target ids are dropped before a message is built.
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        // Sent with no push content and no push data. Only errors are logged; the attach and
        // success callbacks do nothing.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger.logWithTag(TAG, "send error " + errorCode);
            }
        });
    }

    private void insertIncoming(Conversation.ConversationType type, String targetId, String text) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        // Both the target and the sender are targetId, so the message shows as written by the
        // other side. In the system conversation the sender is SYSTEM_ID, whose name and picture
        // setSystemUserInfo caches.
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, targetId, TextMessage.obtain(text), null);
    }
}
