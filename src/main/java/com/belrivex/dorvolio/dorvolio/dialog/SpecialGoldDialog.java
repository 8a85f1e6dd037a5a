/*
 * Shows a full-screen, cancelable offer for one pay product with a countdown. init() picks the
 * product, fills in its name and price and wires the buy and background taps; buy closes the
 * dialog and opens the pay dialog for that product on the current activity. initDiscountTime()
 * keeps a start time in preferences and restarts it once it is older than an hour. It also reposts
 * a one-second ticker on a main-looper handler that refreshes tv_time. show() refuses when no
 * product was found, and show() and dismiss() clear the handler so the ticker stops.
 * UserSessionState.isVideoOn is true from a successful show until dismiss starts.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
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
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;

import java.util.List;

public class SpecialGoldDialog extends Dialog implements View.OnClickListener {
    private View dialogView;
    private View mContentView;
    private boolean isDismissing;

    public SpecialGoldDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        init();
    }

    public TextView tv_time;
    public long aLong;
    public boolean dismissEnabled = true;
    /**
     * Because this handler uses the main looper, the ticker runs on the UI thread where it may
     * update tv_time; removeCallbacksAndMessages(null) on it stops the ticker.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_special_gold, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // Cancelable: the back key closes it, and Dialog.cancel() goes through dismiss(), so the
        // exit animation still plays.
        setCancelable(true);
        dialogView = mContentView.findViewById(R.id.ll_dialog);

        tv_time = mContentView.findViewById(R.id.tv_time);
        initDiscountTime();

        List<LiveProductItem> liveProductItems = ServiceLocator.getService(IPayService.class).getProductItems();

        // With no products, init() stops here: no click handlers are set, name and price stay
        // unfilled and liveProductItem stays null, which show() rejects.
        if (liveProductItems == null || liveProductItems.size() == 0) return;
        liveProductItem = liveProductItems.get(0);
        // The first item with showType 1 wins, else the first item; for showType values [0, 1, 1],
        // index 1 is chosen.
        for (int i = 0; i < liveProductItems.size(); i++) {
            if (liveProductItems.get(i).showType == 1) {
                liveProductItem = liveProductItems.get(i);
                break;
            }
        }

        mContentView.findViewById(R.id.view_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() only starts the exit animation, so the pay dialog opens while this one
                // is fading out.
                dismissEnabled = false;
                dismiss();
                ServiceLocator.getService(IPayService.class).showPayDialog(AppActivityManager.getInstance().getCurrentActivity(), liveProductItem, 11, "","",null, 0);

            }
        });
        // An empty listener makes iv_bg clickable, so taps on it are consumed rather than reaching
        // views beneath it such as view_bg, whose tap dismisses.
        mContentView.findViewById(R.id.iv_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        mContentView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tv_vip_name = mContentView.findViewById(R.id.tv_vip_name);
        TextView tv_price = mContentView.findViewById(R.id.tv_price);


        tv_vip_name.setText(liveProductItem.getName());
        // The title's first character is put before the price, e.g. title "Xyz" and price "9.99"
        // give "X9.99"; an empty title throws StringIndexOutOfBoundsException, which nothing here
        // or in the constructor catches.
        tv_price.setText(liveProductItem.getTitle().substring(0, 1) + liveProductItem.getPrice());


    }

    public LiveProductItem liveProductItem;

    private void initDiscountTime() {
        // A stored 0 means no start time yet, so now is saved; a start older than 60 * 60 * 1000 =
        // 3,600,000 ms is replaced by now. Example: a start 70 minutes ago is reset, while one 20
        // minutes ago is kept.
        aLong = PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey, 0L);
        if (aLong == 0) {
            aLong = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey, System.currentTimeMillis());
        }

        if ((System.currentTimeMillis() - aLong) > 60 * 60 * 1000) {
            aLong = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey, System.currentTimeMillis());
        }


        // Just after the resets the elapsed time is at most about an hour, so tv_time is hidden
        // only if the hour mark passes between the two checks.
        if ((System.currentTimeMillis() - aLong) > 60 * 60 * 1000) {
            tv_time.setVisibility(View.GONE);
        } else {
            tv_time.setVisibility(View.VISIBLE);
            String s = TimeFormatter.formatCountdown(aLong, System.currentTimeMillis());
            tv_time.setText(s);
            // Each tick restarts an expired hour the same way, reformats the countdown and reposts
            // itself after 1000 ms, so it repeats until the handler's callbacks are removed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if ((System.currentTimeMillis() - aLong) > 60 * 60 * 1000) {
                        aLong = System.currentTimeMillis();
                        PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey, System.currentTimeMillis());
                    }
                    String s = TimeFormatter.formatCountdown(aLong, System.currentTimeMillis());
                    tv_time.setText(s);
                    handler.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
    }

    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            // Each early return clears the handler, because the ticker init() started would
            // otherwise keep running.
            if (WindowHelper.isHostGone(getContext())) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            if (liveProductItem == null) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            super.show();
            UserSessionState.isVideoOn = true;


            // 创建 ScaleAnimation 对象
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画时长
            scaleAnimation.setDuration(200);
            dialogView.startAnimation(scaleAnimation);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);
        } catch (Exception ignored) {
            if (!isShowing()) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    public void dismiss(final Runnable runnable) {
        if (isDismissing) {
            return;
        }
        // The ticker is stopped and isVideoOn cleared as soon as the exit starts, not when the
        // window closes 200 ms later.
        handler.removeCallbacksAndMessages(null);
        isDismissing = true;

        UserSessionState.isVideoOn = false;
        // 创建 ScaleAnimation 对象，实现弹框尺寸缩小效果
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 设置动画时长
        scaleAnimation.setDuration(200);
        dialogView.startAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                SpecialGoldDialog.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
