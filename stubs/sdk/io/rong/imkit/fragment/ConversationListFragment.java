// Stand-in for the RongCloud IM kit (io.rong.imkit, not served by the registry): the conversation
// list screen. It lists the conversations of the in-memory RongIMClient stand-in, latest first,
// and refreshes when unread counts change. Its view (built in code, as the kit's layout is not
// available here) is a RelativeLayout holding a top bar with the id view_top and the list below.
// A tap on a row opens that conversation; a tap on a portrait does nothing unless overridden.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds every row on each resume and on each unread change by wrapping each conversation from
 * RongIMClient in a UIConversation. Titles and portraits therefore come from RongIM's user info at
 * that moment. A subclass can override onResolveAdapter and onPortraitItemClick.
 */
public class ConversationListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ConversationListAdapter adapter;

    private final IUnReadMessageObserver unreadObserver = new IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int count) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RelativeLayout root = new RelativeLayout(context);

        View top = new View(context);
        int topId = context.getResources().getIdentifier("view_top", "id", context.getPackageName());
        top.setId(topId != 0 ? topId : View.generateViewId());
        root.addView(top, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        ListView listView = new ListView(context);
        listView.setId(View.generateViewId());
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.addRule(RelativeLayout.BELOW, top.getId());
        root.addView(listView, listParams);

        TextView empty = new TextView(context);
        empty.setGravity(Gravity.CENTER);
        empty.setText("No conversations");
        root.addView(empty, listParams);
        listView.setEmptyView(empty);

        adapter = onResolveAdapter(context);
        adapter.setOnPortraitItemClick(new ConversationListAdapter.OnPortraitItemClick() {
            @Override
            public void onPortraitItemClick(View v, UIConversation data) {
                ConversationListFragment.this.onPortraitItemClick(v, data);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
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

    private void refresh() {
        if (adapter == null) {
            return;
        }
        List<UIConversation> rows = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            rows.add(UIConversation.obtain(conversation));
        }
        adapter.clear();
        adapter.addCollection(rows);
        adapter.notifyDataSetChanged();
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    public void onPortraitItemClick(View v, UIConversation uiConversation) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UIConversation conversation = adapter.getItem(position);
        if (conversation == null || getActivity() == null) {
            return;
        }
        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                conversation.getConversationTargetId(), conversation.getUIConversationTitle());
    }
}
