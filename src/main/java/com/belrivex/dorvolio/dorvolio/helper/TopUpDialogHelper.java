/*
 * Shows a confirm dialog with the link tip and top-up and cancel buttons over a live activity.
 * Tapping top-up dismisses the dialog and opens the purchase screen for the given product and coin
 * count.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.app.Activity;

import com.belrivex.dorvolio.common.widget.ConfirmDialog;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.dynamicload.framework.context.AppContextHolder;

/**
 * 充值提示弹窗
 */
public class TopUpDialogHelper {

    public static void showTopUpDialog(Activity activity, String productId, int coins) {
        // Returns early for a null or finishing activity, so no dialog is attached to a window
        // that is closing.
        if (activity == null || (activity instanceof Activity && activity.isFinishing())) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setDescription(AppContextHolder.getContext().getResources().getString(R.string.str_link_tip));
        confirmDialog.setStartButtonText(AppContextHolder.getContext().getResources().getString(R.string.str_top_up));
        confirmDialog.setEndButtonText(AppContextHolder.getContext().getResources().getString(R.string.str_cancel));
        confirmDialog.show();
        // The start listener is attached after show(), and the button label is set again from
        // R.string.str_top_up.
        confirmDialog.setStartButton(R.string.str_top_up, new ConfirmDialog.OnStartClickListener() {
            @Override
            public void onClick() {
                confirmDialog.dismiss();
                ActivityLauncher.startPurchaseActivity(activity, productId ,coins);
            }
        });

    }

}
