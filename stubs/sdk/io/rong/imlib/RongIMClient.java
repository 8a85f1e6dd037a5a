// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served by the registry). There is no IM
// cloud here: connect succeeds for any non-empty token (the token stands for the user id), and
// conversations, messages and unread counts are kept in memory for the process. Messages from
// others enter through insertIncomingMessage. Callbacks are delivered on the main thread.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final RongIMClient INSTANCE = new RongIMClient();

    private Context context;
    private String appKey;
    private String currentUserId;
    private int nextMessageId = 1;
    private OnReceiveMessageListener receiveMessageListener;
    private final List<UnreadCountListener> unreadCountListeners = new ArrayList<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final Map<String, Integer> unreadCounts = new LinkedHashMap<>();

    public static void init(Context context, String appKey) {
        synchronized (INSTANCE) {
            INSTANCE.context = context.getApplicationContext();
            INSTANCE.appKey = appKey;
        }
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * An empty token is refused (onTokenIncorrect); otherwise the client is connected as the user
     * the token names.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final boolean accepted;
        synchronized (INSTANCE) {
            accepted = INSTANCE.context != null && token != null && !token.isEmpty();
            if (accepted) {
                INSTANCE.currentUserId = token;
            }
        }
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (accepted) {
                        callback.onSuccess(token);
                    } else if (INSTANCE.context == null) {
                        callback.onError(ErrorCode.NOT_INIT);
                    } else {
                        callback.onTokenIncorrect();
                    }
                }
            });
        }
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        synchronized (INSTANCE) {
            INSTANCE.receiveMessageListener = listener;
        }
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized void disconnect() {
        currentUserId = null;
    }

    /**
     * Disconnects and forgets the local conversations.
     */
    public void logout() {
        synchronized (this) {
            currentUserId = null;
            messages.clear();
            unreadCounts.clear();
        }
        notifyUnreadChanged();
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final boolean connected;
        synchronized (this) {
            connected = currentUserId != null;
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            store(message);
        }
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(message);
                    if (connected) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(message, ErrorCode.NOT_CONNECTED);
                    }
                }
            });
        }
    }

    /**
     * A message from senderUserId arrives in the conversation with targetId: it is stored as
     * unread and handed to the receive listener.
     */
    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      MessageContent content, ResultCallback<Message> callback) {
        final Message message = Message.obtain(targetId, type, content);
        final OnReceiveMessageListener listener;
        synchronized (this) {
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentTime(System.currentTimeMillis());
            store(message);
            String key = key(type, targetId);
            Integer unread = unreadCounts.get(key);
            unreadCounts.put(key, unread == null ? 1 : unread + 1);
            listener = receiveMessageListener;
        }
        deliver(callback, message);
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // The left argument is always 0 in this stub; the SDK passes how many messages
                    // of the current batch are still to come.
                    listener.onReceived(message, 0);
                }
            });
        }
        notifyUnreadChanged();
    }

    /**
     * A message shown as sent by this user, without sending it anywhere.
     */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            store(message);
        }
        deliver(callback, message);
    }

    /**
     * The conversations, latest first.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        deliver(callback, getConversationList());
    }

    /**
     * The same list, returned at once (the IM kit's list screen reads it this way).
     */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, List<Message>> entry : messages.entrySet()) {
            List<Message> history = entry.getValue();
            Message latest = history.get(history.size() - 1);
            Integer unread = unreadCounts.get(entry.getKey());
            list.add(new Conversation(latest.getConversationType(), latest.getTargetId(), latest.getContent(),
                    latest.getSentTime(), unread == null ? 0 : unread));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        return list;
    }

    /**
     * Up to count messages older than oldestMessageId (-1: the newest), newest first.
     */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            List<Message> history = messages.get(key(type, targetId));
            if (history != null) {
                for (int i = history.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message message = history.get(i);
                    if (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId) {
                        result.add(message);
                    }
                }
            }
        }
        deliver(callback, result);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        deliver(callback, getTotalUnreadCount());
    }

    private synchronized int getTotalUnreadCount() {
        int total = 0;
        for (int unread : unreadCounts.values()) {
            total += unread;
        }
        return total;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        boolean changed;
        synchronized (this) {
            Integer unread = unreadCounts.remove(key(type, targetId));
            changed = unread != null && unread > 0;
        }
        deliver(callback, true);
        if (changed) {
            notifyUnreadChanged();
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean existed;
        synchronized (this) {
            String key = key(type, targetId);
            existed = messages.remove(key) != null;
            unreadCounts.remove(key);
        }
        deliver(callback, existed);
        notifyUnreadChanged();
    }

    /**
     * For the IM kit: told on the main thread whenever the total unread count may have changed.
     */
    public synchronized void addUnreadCountListener(UnreadCountListener listener) {
        if (!unreadCountListeners.contains(listener)) {
            unreadCountListeners.add(listener);
        }
    }

    public synchronized void removeUnreadCountListener(UnreadCountListener listener) {
        unreadCountListeners.remove(listener);
    }

    private void notifyUnreadChanged() {
        final List<UnreadCountListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(unreadCountListeners);
        }
        if (listeners.isEmpty()) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                int total = getTotalUnreadCount();
                for (UnreadCountListener listener : listeners) {
                    listener.onUnreadCountChanged(total);
                }
            }
        });
    }

    private void store(Message message) {
        message.setMessageId(nextMessageId++);
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> history = messages.get(key);
        if (history == null) {
            history = new ArrayList<>();
            messages.put(key, history);
        }
        history.add(message);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private static <T> void deliver(final ResultCallback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    /**
     * Only two error codes exist in this stub, while the SDK's ErrorCode has many more, so code
     * that reacts to specific SDK errors only ever sees NOT_INIT or NOT_CONNECTED here.
     */
    public enum ErrorCode {
        NOT_INIT, NOT_CONNECTED
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface UnreadCountListener {
        void onUnreadCountChanged(int count);
    }
}
