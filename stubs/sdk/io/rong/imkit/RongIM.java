// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): the kit's entry
// point over the in-memory RongIMClient stand-in. It keeps the user info the app supplies, opens
// a conversation screen through the kit's rong:// link, and reports unread counts.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Forwards connecting, sending, unread counting and logout to RongIMClient, and keeps the user
 * info cache and the observer-to-listener map in the single shared instance. getUserInfo looks in
 * the cache first, then asks the provider passed to setUserInfoProvider.
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;

    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private final Map<IUnReadMessageObserver, RongIMClient.UnreadCountListener> observers = new HashMap<>();

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public synchronized void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /**
     * The user's info from the cache, else from the provider (cached when asked to); null if unknown.
     */
    public UserInfo getUserInfo(String userId) {
        synchronized (this) {
            UserInfo cached = userInfoCache.get(userId);
            if (cached != null) {
                return cached;
            }
        }
        UserInfoProvider provider = userInfoProvider;
        UserInfo info = provider == null ? null : provider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            refreshUserInfoCache(info);
        }
        return info;
    }

    /**
     * Marks the conversation read and opens rong://{package}/conversation/{type}?targetId=..&title=..
     * with the app's own screen declared for it. Nothing opens when no screen is declared.
     */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        ResolveInfo screen = context.getPackageManager().resolveActivity(intent, 0);
        if (screen == null || screen.activityInfo == null) {
            return;
        }
        intent.setClassName(screen.activityInfo.packageName, screen.activityInfo.name);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No conversation screen in this build.
        }
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    /**
     * The observer gets the current total at once and again on every change.
     */
    public void addUnReadMessageCountChangedObserver(final IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        // In this stub the conversation types are ignored, so the observer gets the client's total
        // unread count. The kit counts unread messages of the given types only.
        RongIMClient.UnreadCountListener listener = new RongIMClient.UnreadCountListener() {
            @Override
            public void onUnreadCountChanged(int count) {
                observer.onCountChanged(count);
            }
        };
        synchronized (this) {
            removeUnReadMessageCountChangedObserver(observer);
            observers.put(observer, listener);
        }
        RongIMClient.getInstance().addUnreadCountListener(listener);
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                observer.onCountChanged(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    public synchronized void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        RongIMClient.UnreadCountListener listener = observers.remove(observer);
        if (listener != null) {
            RongIMClient.getInstance().removeUnreadCountListener(listener);
        }
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }
}
