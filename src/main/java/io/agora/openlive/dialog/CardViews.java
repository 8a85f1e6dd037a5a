/*
 * Builds dialog content in code rather than from layout files. Callers start with a card, add a
 * message, then add a button row and put buttons into it; each helper appends to the view it is
 * given, so the order of calls is the order on screen. Every size goes through dp, so the card
 * scales with screen density.
 */
package io.agora.openlive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the plain card the small call dialogs show: a message and a row of text buttons.
 */
class CardViews {

    /**
     * Converts dp to pixels and truncates the result. At density 3.0, 20 dp gives 60 px; at 1.5,
     * 12.5 dp gives 18.75, which becomes 18 px.
     */
    static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(context, 20);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 12));
        card.setBackground(background);
        // Keeps the card at least 280 dp wide even when the message is short.
        card.setMinimumWidth(dp(context, 280));
        return card;
    }

    static TextView message(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Adds a button to the row; the first added is on the left.
     */
    static TextView button(LinearLayout row, CharSequence text, boolean primary) {
        Context context = row.getContext();
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(primary ? Color.WHITE : Color.DKGRAY);
        GradientDrawable background = new GradientDrawable();
        background.setColor(primary ? Color.rgb(0xFF, 0x4F, 0x8B) : Color.rgb(0xEE, 0xEE, 0xEE));
        background.setCornerRadius(dp(context, 22));
        view.setBackground(background);
        // A width of 0 with weight 1 splits the row's width evenly, so two buttons each get half
        // of what is left after the gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(context, 44), 1);
        // Only buttons after the first get the 12 dp left gap, so the row has no margin at its
        // outer edges.
        if (row.getChildCount() > 0) {
            params.leftMargin = dp(context, 12);
        }
        row.addView(view, params);
        return view;
    }

    static LinearLayout buttonRow(LinearLayout card) {
        LinearLayout row = new LinearLayout(card.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts 16 dp between the row and the message added before it.
        params.topMargin = dp(card.getContext(), 16);
        card.addView(row, params);
        return row;
    }
}
