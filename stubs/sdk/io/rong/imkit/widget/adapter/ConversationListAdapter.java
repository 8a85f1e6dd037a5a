// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): the list adapter
// of the conversation list. The kit's row layout is not available here, so each row (portrait,
// title, latest text, unread count) is built in code.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The fragment fills the rows through clear and addCollection. getView reuses a recycled row's
 * views through its tag and rebinds the portrait, texts, badge and portrait click on every call.
 */
public class ConversationListAdapter extends BaseAdapter {

    protected final Context mContext;
    private final List<UIConversation> items = new ArrayList<>();
    private OnPortraitItemClick onPortraitItemClick;

    public ConversationListAdapter(Context context) {
        this.mContext = context;
    }

    public void clear() {
        items.clear();
    }

    public void addCollection(Collection<UIConversation> collection) {
        items.addAll(collection);
    }

    public void setOnPortraitItemClick(OnPortraitItemClick onPortraitItemClick) {
        this.onPortraitItemClick = onPortraitItemClick;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * null outside the list.
     */
    @Override
    public UIConversation getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowViews row;
        if (convertView == null) {
            row = new RowViews(parent.getContext());
            convertView = row.root;
            convertView.setTag(row);
        } else {
            row = (RowViews) convertView.getTag();
        }
        final UIConversation conversation = items.get(position);
        // the peer's portrait; a plain grey square where there is none
        Glide.with(row.portrait).load(conversation.getIconUrl()).placeholder(new ColorDrawable(0xFFB0B0B0)).into(row.portrait);
        row.title.setText(conversation.getUIConversationTitle());
        row.content.setText(summary(conversation.getMessageContent()));
        int unread = conversation.getUnReadMessageCount();
        row.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        row.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        row.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPortraitItemClick != null) {
                    onPortraitItemClick.onPortraitItemClick(v, conversation);
                }
            }
        });
        return convertView;
    }

    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        // In this stub, content that is not text shows as its class's simple name in brackets. The
        // kit asks each message type's provider for a summary.
        return content == null ? "" : "[" + content.getClass().getSimpleName() + "]";
    }

    public interface OnPortraitItemClick {
        void onPortraitItemClick(View v, UIConversation data);
    }

    private static class RowViews {
        final LinearLayout root;
        final ImageView portrait;
        final TextView title;
        final TextView content;
        final TextView unread;

        RowViews(Context context) {
            int unit = Math.round(context.getResources().getDisplayMetrics().density * 8);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(2 * unit, unit, 2 * unit, unit);
            portrait = new ImageView(context);
            root.addView(portrait, new LinearLayout.LayoutParams(6 * unit, 6 * unit));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(unit, 0, unit, 0);
            title = new TextView(context);
            content = new TextView(context);
            content.setSingleLine(true);
            texts.addView(title);
            texts.addView(content);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            unread = new TextView(context);
            root.addView(unread);
        }
    }
}
