/*
 * Builds a two-button card. Leave closes the dialog and finishes the activity that was passed in;
 * Keep waiting only closes the dialog. Nothing here starts or stops the search.
 */
package io.agora.openlive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Told after several match requests found nobody: the search goes on, the user may close the
 * notice or leave the match screen.
 */
public class MatchTimeoutDialog extends Dialog {

    public MatchTimeoutDialog(final Activity activity) {
        super(activity);
        LinearLayout card = CardViews.card(getContext());
        card.addView(CardViews.message(getContext(), "Everyone is busy right now. Still searching for you..."));
        LinearLayout row = CardViews.buttonRow(card);
        CardViews.button(row, "Leave", false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity finishes, so its window is not left
                // attached to a finishing activity.
                dismiss();
                activity.finish();
            }
        });
        CardViews.button(row, "Keep waiting", true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(card);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
