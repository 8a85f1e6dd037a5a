package io.rong.imkit.rongim;

import android.content.Context;

import io.rong.imkit.widget.adapter.ConversationListAdapter;

/**
 * The adapter of NewSubConversationListFragment; the fragment reads the clicked rows from it.
 */
public class MyConversationListAdapter extends ConversationListAdapter {

    public MyConversationListAdapter(Context context) {
        super(context);
    }
}
