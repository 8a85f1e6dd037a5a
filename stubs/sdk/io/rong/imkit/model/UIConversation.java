// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): one row of the
// conversation list: the conversation, its title and portrait (the other user's when known), latest
// message and unread count.
package io.rong.imkit.model;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class UIConversation {

    private final Conversation conversation;
    private final String title;
    private final Uri iconUrl;

    private UIConversation(Conversation conversation, String title, Uri iconUrl) {
        this.conversation = conversation;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public static UIConversation obtain(Conversation conversation) {
        UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        String title = info != null && info.getName() != null ? info.getName() : conversation.getTargetId();
        return new UIConversation(conversation, title, info != null ? info.getPortraitUri() : null);
    }

    /**
     * null when the app has not seen the other user yet (a message from an unknown user); the row then
     * shows the grey placeholder. The system user has the launcher icon as its portrait.
     */
    public Uri getIconUrl() {
        return iconUrl;
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public MessageContent getMessageContent() {
        return conversation.getLatestMessage();
    }

    public String getUIConversationTitle() {
        return title;
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }

    public long getUIConversationTime() {
        return conversation.getSentTime();
    }
}
