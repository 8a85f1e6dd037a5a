/*
 * Shows one conversation. It reads the title from the "title" query parameter of the intent's data
 * URI and makes the back button finish the screen. On first creation only, it adds a
 * ConversationFragment into the rc_conversation container.
 */
package io.rong.imkit.rongim;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.rong.imkit.R;
import io.rong.imkit.fragment.ConversationFragment;

/**
 * The conversation screen RongIM.startConversation opens through its rong://{package}/conversation/{type}
 * link: the title from the link above the IM kit's conversation fragment.
 */
public class ConversationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_conversation);
        Uri uri = getIntent().getData();
        TextView title = findViewById(R.id.rc_title);
        // With no data URI the title stays empty. A URI without a title parameter passes null to
        // setText.
        title.setText(uri == null ? "" : uri.getQueryParameter("title"));
        findViewById(R.id.rc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second ConversationFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rc_conversation, new ConversationFragment())
                    .commitAllowingStateLoss();
        }
    }
}
