/*
 * Shows a full-screen purchase confirmation with the coins just credited and the user's gold
 * balance, both written once in init() from the constructor. Tapping the get button or the
 * backdrop view closes it through dismiss(Runnable), which shrinks and fades the content for 200
 * ms before the real dismiss. show() plays the reverse animation.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;

public class PurchaseSuccessDialog extends Dialog implements View.OnClickListener {

    private View dialogRoot;
    private View mContentView;
    private boolean isDismissing;
    private int coinsAmount;

    public PurchaseSuccessDialog(@NonNull Context context,int coins) {
        // Uses the MyDialogStyle theme. init() is not wrapped in a try here, so a failure while
        // building the layout propagates out of the constructor.
        super(context, R.style.MyDialogStyle);
        this.coinsAmount = coins;
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_purchase_success, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the window cover the whole
        // screen. This lets view_bg act as a tap-to-close backdrop around the card.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        dialogRoot = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.tv_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tv_coins_get = mContentView.findViewById(R.id.tv_coins_get);
        TextView tv_balance = mContentView.findViewById(R.id.tv_balance);
        // The prefix marks the amount as a gain: 50 coins shows "+50".
        tv_coins_get.setText("+" + coinsAmount);
        // The balance is read only here, so a change in UserStore after construction does not
        // update the shown value.
        tv_balance.setText("" + UserStore.getGold());
    }

    @Override
    public void onClick(View v) {
        if(ClickUtils.isFastClick()){
            return;
        }
    }

    @Override
    public void show() {
        try {
            // Skipped when already showing, or when the Activity is finishing or destroyed.
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }
            // The enter animations run after the window is attached: the card scales from 80% to
            // 100% about its center while the content fades in, both over 200 ms.
            super.show();
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(200);
            dialogRoot.startAnimation(animation);
            AlphaAnimation animation1 = new AlphaAnimation(0F, 1.0f);
            animation1.setDuration(200L);
            mContentView.startAnimation(animation1);

        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable onDismissCallback) {
        if (isDismissing) {
            return;
        }
        // Set before the animation starts, so a second tap during the 200 ms fade returns early
        // instead of stacking another close.
        isDismissing = true;
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        dialogRoot.startAnimation(animation);
        AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0F);
        animation1.setDuration(200L);
        mContentView.startAnimation(animation1);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Resetting the flag before the real dismiss lets the same instance be shown and
                // closed again. The caller's callback runs only after the window is gone.
                isDismissing = false;
                PurchaseSuccessDialog.super.dismiss();
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


}
