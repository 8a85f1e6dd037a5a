/*
 * Builds a two-button card. Cancel only closes it; Recharge closes it first and then chooses which
 * dialog to open from UserStore.isVip at the moment of the tap.
 */
package io.agora.openlive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;

/**
 * Not enough gold for a match: offers the gold dialog to a VIP and the VIP dialog to anyone else.
 */
public class MatchNoBeanDialog extends Dialog {

    public MatchNoBeanDialog(final Activity activity) {
        super(activity);
        LinearLayout card = CardViews.card(getContext());
        card.addView(CardViews.message(getContext(), "You don't have enough gold to match."));
        LinearLayout row = CardViews.buttonRow(card);
        CardViews.button(row, "Cancel", false).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        CardViews.button(row, "Recharge", true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // VIP state is read when the button is tapped, not when the dialog was built.
                if (UserStore.isVip()) {
                    ServiceLocator.getService(DorvolioService.class).getDiamondDialog(activity, null).show();
                } else {
                    // 11 is passed unchanged as getVipDialog's second argument.
                    ServiceLocator.getService(DorvolioService.class).getVipDialog(activity, 11, null).show();
                }
            }
        });
        // The transparent window background lets the card's rounded white corners show instead of
        // the default dialog frame.
        setContentView(card);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
