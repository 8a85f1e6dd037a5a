/*
 * Shows a non-cancelable dialog with a transparent background that reports gained coins. The
 * constructor inflates the layout, writes "+coinNum", and starts an account refresh that fills in
 * the total balance once it succeeds. Tapping the got-it view either switches the HomeActivity tab
 * or posts a goRecommend event, then posts ViewPage0, and one second later posts
 * showAnchorPopularGuide over EventBus. show() and dismiss() each play a 200 ms scale-and-fade
 * animation. The window really closes only when the fade-out ends, and isDismissing drops repeated
 * dismiss calls while that animation runs.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;

public class BuyBeanSuccessDialog extends Dialog implements View.OnClickListener {
    private OnPrimaryClickListener primaryListener;
    private OnSecondaryClickListener secondaryListener;
    private View layoutDialog;
    private View mContentView;
    /**
     * Shown as "+N" in tv_get_bean_now; constructors that do not take it leave it at 0, so they
     * display "+0".
     */
    private int coinNum;
    /**
     * Set only by the (Activity, int) constructor; with the other constructors it stays null, so
     * the instanceof test in the got-it handler fails and the EventBus branch runs.
     */
    Activity activity;
    public BuyBeanSuccessDialog(@NonNull Context context) {
        super(context);
        try {
            init();
        }catch (Exception e){

        }
    }

    public void setPrimaryListener(OnPrimaryClickListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    public void setSecondaryListener(OnSecondaryClickListener secondaryListener) {
        this.secondaryListener = secondaryListener;
    }

    public BuyBeanSuccessDialog(@NonNull Activity activity, int coinNum) {
        super(activity);
        this.activity = activity;
        this.coinNum = coinNum;
        // Runs after both fields are assigned, because init() reads coinNum for the label and the
        // got-it handler reads activity; an exception thrown inside init() is caught here, leaving
        // the dialog without its views.
        try {
            init();
        }catch (Exception e){

        }
    }

    /**
     * Like the single-argument constructor, this one calls init() to set the content view and
     * click handler.
     */
    protected BuyBeanSuccessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        try {
            init();
        }catch (Exception e){

        }
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buy_bean_success, null, false);
        setContentView(mContentView);
        // Replaces the default dialog frame so only the inflated layout's own background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches do nothing, so the got-it handler's dismiss() is the
        // in-dialog way to close it.
        setCancelable(false);
        layoutDialog = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.tv_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside HomeActivity the tab switch is done directly; any other host gets a
                // goRecommend event instead.
                if (activity instanceof HomeActivity){
                    ((HomeActivity) activity).switchTab(1);
                    dismiss();
                }else {
                    EventBusBaseData eventBusBaseData = new EventBusBaseData();
                    eventBusBaseData.KEY = EventBusBaseData.goRecommend;
                    EventBus.getDefault().post(eventBusBaseData);
                    dismiss();
                }
                // Posted in both branches right after dismiss() has only started its 200 ms exit
                // animation, so subscribers receive it while the dialog is still fading.
                EventBusBaseData eventBusBaseData1 = new EventBusBaseData();
                eventBusBaseData1.KEY =  EventBusBaseData.ViewPage0;
                EventBus.getDefault().post(eventBusBaseData1);
                // The guide event goes out 1000 ms after the tap, well after the 200 ms exit
                // animation has finished.
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusBaseData eventBusBaseData2 = new EventBusBaseData();
                        eventBusBaseData2.KEY = EventBusBaseData.showAnchorPopularGuide;
                        EventBus.getDefault().post(eventBusBaseData2);

                    }
                },1000);
            }
        });
        // findViewById on the dialog works here only because setContentView already ran above.
        TextView textView = findViewById(R.id.tv_get_bean_now);
        textView.setText("+"+coinNum);
        // The balance view keeps its layout text until the refresh succeeds; the callback then
        // reads the updated gold value from UserStore.
        AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                TextView textView = findViewById(R.id.tv_mybean_all);
                textView.setText(String.valueOf(UserStore.getGold()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
    }


    @Override
    public void show() {
        try {
            // Ignores a repeat show() and a host that is finishing or destroyed.
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            // super.show() must run first so the views are attached before their animations start.
            super.show();
            // Scales from 80% to 100% around the view's own center (pivot 0.5, 0.5), while the
            // whole content fades in over the same 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            layoutDialog.startAnimation(scaleAnimation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception e) {}
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * Starts the exit animation and closes the window only in onAnimationEnd, then runs
     * dismissEndAction if given; a call made while an exit is already running returns without
     * queuing its action.
     */
    public void dismiss(final Runnable dismissEndAction) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        layoutDialog.startAnimation(scaleAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        // The listener is attached right after startAnimation, before the animation's first frame
        // is drawn, so onAnimationEnd still fires.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before closing so that a later show() followed by dismiss() can animate
                // again.
                isDismissing = false;
                BuyBeanSuccessDialog.super.dismiss();
                if (dismissEndAction != null) {
                    dismissEndAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * True from the start of the exit animation until its end callback runs.
     */
    private boolean isDismissing;
    public interface OnPrimaryClickListener {
        void onClick();
    }

    public interface OnSecondaryClickListener {
        void onClick();
    }

    public BuyBeanSuccessDialog setTrackingTag(String trackingTag) {
        return this;
    }

    public BuyBeanSuccessDialog setTrackingSource(String trackingSource) {
        return this;
    }

}
