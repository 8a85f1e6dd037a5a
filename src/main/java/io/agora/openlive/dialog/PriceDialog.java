/*
 * Built and shown only through the static show. The message text and the confirm label are fixed
 * at build time from UserStore.isVip, but confirm reads VIP again when tapped. Every dismissal,
 * whether by Cancel, confirm or the back key, reaches the listener's onDismissed through the
 * dismiss listener that show installs.
 */
package io.agora.openlive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;
import com.dynamicload.framework.context.AppContextHolder;

/**
 * Pay-per-minute prompt shown when a call cannot go ahead: the call costs price gold a minute,
 * which needs VIP and enough gold. Confirming opens the VIP screen for a non-VIP user, else the
 * gold purchase screen with consumption as its source code. Nothing here changes VIP or gold.
 */
public class PriceDialog extends Dialog {

    public interface PriceDialogListener {
        void onConfirmed();

        void onDismissed();
    }

    private final Activity activity;
    private final long price;
    private final boolean closeCallOnConfirm;
    private final int consumption;
    private PriceDialogListener listener;

    /**
     * Private, so only show builds the dialog. init runs last because it reads price.
     */
    private PriceDialog(Activity activity, boolean closeCallOnConfirm, long price, int consumption) {
        super(activity);
        this.activity = activity;
        this.closeCallOnConfirm = closeCallOnConfirm;
        this.price = price;
        this.consumption = consumption;
        init();
    }

    /**
     * closeCallOnConfirm ends the call screen after the purchase screen opens. vsId names the
     * user being called. Nothing is shown once the activity is finishing.
     */
    public static PriceDialog show(boolean closeCallOnConfirm, long price, Activity activity, String vsId,
                                   int consumption, final PriceDialogListener listener) {
        // Returns null in this case, so callers must check the result before using it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        PriceDialog dialog = new PriceDialog(activity, closeCallOnConfirm, price, consumption);
        dialog.listener = listener;
        // Because this fires on every dismissal, a confirm reaches the listener as onConfirmed
        // followed by onDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private void init() {
        LinearLayout card = CardViews.card(getContext());
        // Example: a price of 30 gives "Video chat costs 30 gold per minute." followed by either
        // the VIP line or the gold line.
        String text = "Video chat costs " + price + " gold per minute.";
        if (!UserStore.isVip()) {
            text += "\nBecome VIP to start the call.";
        } else {
            text += "\nYour gold: " + UserStore.getGold();
        }
        card.addView(CardViews.message(getContext(), text));
        LinearLayout row = CardViews.buttonRow(card);
        TextView cancel = CardViews.button(row, "Cancel", false);
        // The label is chosen at build time, while confirm checks VIP again on tap, so the two can
        // differ if VIP changes while the dialog is shown.
        TextView confirm = CardViews.button(row, UserStore.isVip() ? "Recharge" : "Get VIP", true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        setContentView(card);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void confirm() {
        DorvolioService service = ServiceLocator.getService(DorvolioService.class);
        if (!UserStore.isVip()) {
            service.startVipActivity();
        } else {
            // Needs the stored userInfo; if it is null, this throws before the listener hears
            // onConfirmed.
            service.startPurchaseActivity(activity,
                    UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId, consumption);
        }
        if (listener != null) {
            listener.onConfirmed();
        }
        // Dismissing after onConfirmed keeps the order onConfirmed, then onDismissed.
        dismiss();
        // The activity is finished only after the dialog is closed, so the dialog never outlives
        // its activity.
        if (closeCallOnConfirm) {
            activity.finish();
        }
    }
}
