// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): the conversation
// screen's fragment. It takes the conversation from its activity's rong:// link (type in the path,
// targetId in the query), lists the conversation's messages oldest first, keeps them read while it
// shows, and sends the text typed in its input as a text message. Its view (built in code, as the
// kit's layout is not available here) is the message list above an input row with a send button.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

/**
 * The conversation is read once, when the view is built. On each resume and each unread change,
 * the whole history is reloaded from RongIMClient and listed again. A send is followed by a direct
 * refresh because no send callback is passed.
 */
public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private ArrayAdapter<String> adapter;
    private ListView listView;

    private final IUnReadMessageObserver unreadObserver = new IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int count) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri uri = getActivity() == null ? null : getActivity().getIntent().getData();
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            String last = uri.getLastPathSegment();
            for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
                if (t.name().toLowerCase(Locale.US).equals(last)) {
                    type = t;
                }
            }
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setId(View.generateViewId());
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(context);
        input.setId(View.generateViewId());
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setId(View.generateViewId());
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(targetId)) {
                    return;
                }
                input.setText("");
                RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
                refresh();
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unreadObserver,
                Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unreadObserver);
    }

    /**
     * Shows the conversation's messages and marks them read.
     */
    private void refresh() {
        if (adapter == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, null);
        RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        adapter.clear();
                        // This stub lists only text messages and skips any other content. The kit
                        // shows each message type it supports.
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            if (messages.get(i).getContent() instanceof TextMessage) {
                                adapter.add(((TextMessage) messages.get(i).getContent()).getContent());
                            }
                        }
                        adapter.notifyDataSetChanged();
                        listView.setSelection(adapter.getCount() - 1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
