/*
 * A full-screen subscription discount offer with a countdown that restarts each hour. init picks a
 * product from IPayService and fills in its name, its struck-through original price and its price.
 * Buy opens the pay dialog; close and the background dismiss. A main-looper handler refreshes
 * tv_time every second; show's failure paths and dismiss clear it. When dismissed without buying,
 * and unless showMatchCardDialogKey is already set, jionActivity sends activity type "108". If the
 * reply holds a first award with goodsNum above 0, it sets that key and shows a MatchCardDialog.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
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
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBean;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.List;

public class VipDiscountDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogContainer;
    private boolean isDismissing;

    public VipDiscountDialog(@NonNull Context context) {
        // Uses the MyDialogStyle theme instead of the default dialog theme.
        super(context,R.style.MyDialogStyle);
        init();
    }

    /**
     * Buy sets this to false so that the dismiss listener skips the join request; every other
     * close leaves it true.
     */
    public boolean joinOnDismiss = true;
    public TextView tv_time;
    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_luckbuyvip2, null, false);
        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width and height let the layout fill the screen,
        // which lets view_bg act as the outside-tap area.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCancelable(true);
        dialogContainer = mContentView.findViewById(R.id.ll_dialog);
        tv_time = (TextView)mContentView.findViewById(R.id.tv_time);
        // The countdown starts before the product check, so the ticker runs even when no product
        // exists; show clears it in that case.
        initDiscountTime();
        final List<LiveProductItem> list = ServiceLocator.getService(IPayService.class).getSubProductItems();
        // With no products, init stops here: no click or dismiss listeners are set and
        // liveProductItem stays null, so show never displays.
        if (list == null || list.size() == 0) {
            return;
        }
        // Picks the last item with showType 1, else the first. Example: types [0, 1, 1] select
        // index 2; types [0, 0] select index 0.
        liveProductItem = list.get(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).showType == 1) {
                liveProductItem = list.get(i);
            }
        }
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.view_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinOnDismiss = false;
                dismiss();
                // The pay dialog opens at once on the activity AppActivityManager reports as
                // current, while this dialog is still animating out.
                ServiceLocator.getService(IPayService.class).showPayDialog(AppActivityManager.getInstance().getCurrentActivity(), liveProductItem, 11, "", "", null, 1);
            }
        });
        // An empty listener makes iv_bg clickable, so taps on it are consumed and do nothing.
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
        TextView tv_old_price = (TextView) mContentView.findViewById(R.id.tv_old_price);
        TextView tv_vip_name = (TextView) mContentView.findViewById(R.id.tv_vip_name);
        TextView tv_price = (TextView) mContentView.findViewById(R.id.tv_price);
        tv_vip_name.setText(liveProductItem.getName());
        tv_old_price.setText(liveProductItem.origPrice);
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The title's first character is put before the price, so getTitle() must be non-empty or
        // substring throws StringIndexOutOfBoundsException.
        tv_price.setText(liveProductItem.getTitle().substring(0, 1) + liveProductItem.getPrice());
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Once showMatchCardDialogKey is true, which jionActivity sets on an award, no
                // later dismiss sends the join request.
                if(PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.showMatchCardDialogKey,false)){
                    return;
                }

                if(joinOnDismiss) {
                    jionActivity(0,0);
                }

            }
        });
    }


    public LiveProductItem liveProductItem;

    /**
     * The extra field is the JSON of recType and downloadWafa; the dismiss listener passes 0 for
     * both.
     */
    private void jionActivity(int recType,int downloadWafa) {
        QueryDailySignInAo ao = new QueryDailySignInAo();
        ao.userId = UserStore.getUserId();
        ao.activityType = "108";
        QueryDailySignInAo.ExtraBean extraBean = new QueryDailySignInAo.ExtraBean();
        extraBean.recType = recType;
        extraBean.downloadWafa = downloadWafa;
        ao.extra = JsonUtils.toJson(extraBean);
        HomeRequests.joinActivity(ao, new RetrofitCallback<JoinActivityCardBeanExtra>() {
            @Override
            public void onSuccess(JoinActivityCardBeanExtra data) {
                // The reply is ignored when no live current activity exists, because
                // MatchCardDialog needs an Activity host.
                if (AppActivityManager.getInstance().getCurrentActivity() == null ||
                        AppActivityManager.getInstance().getCurrentActivity().isDestroyed() ||
                        AppActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                    return;
                }
                if (data != null) {
                    // The card details arrive as a JSON string inside data.getExtra() and are
                    // parsed a second time.
                    JoinActivityCardBean playBean = JsonUtils.fromJson(data.getExtra(), JoinActivityCardBean.class);
                    if (playBean != null) {

                        if (playBean != null) {
                            if (playBean.receivedAwards != null && playBean.receivedAwards.size() > 0) {
                                // Only the first award is read; a positive goodsNum becomes the
                                // card count shown, with fromRecommend false.
                                if (playBean.receivedAwards.get(0).goodsNum > 0) {

                                    PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showMatchCardDialogKey, true);
                                    MatchCardDialog dialog = new MatchCardDialog(AppActivityManager.getInstance().getCurrentActivity(), playBean.receivedAwards.get(0).goodsNum, false);
                                    dialog.show();
                                }
                                return;
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Bound to the main looper, so each tick updates tv_time on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Start of the current discount window in epoch milliseconds, persisted under
     * baoVipStartTimeKey.
     */
    public long aLong;

    private void initDiscountTime(){

        // A missing preference reads as 0, which starts a new window now and saves it.
        aLong = PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,0);
        if(aLong == 0) {
            aLong = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
        }
        // the discount window restarts once an hour has passed
        if(System.currentTimeMillis()-aLong>1000*60*60){
            aLong = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
        }
        if(System.currentTimeMillis()-aLong>1000*60*60){
            tv_time.setVisibility(View.GONE);
        }else{
            tv_time.setVisibility(View.VISIBLE);
            // formatCountdown gets the window start and the current time; its text is shown
            // unchanged.
            String s = TimeFormatter.formatCountdown(aLong, System.currentTimeMillis());
            tv_time.setText(s);
            // Each tick rolls the window forward once it is older than an hour and then reposts
            // itself every 1000 ms. Example: a window started at T resets to now at T + 3,600,001
            // ms. Only removeCallbacksAndMessages(null) stops the ticks.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(System.currentTimeMillis()-aLong>1000*60*60){
                        aLong = System.currentTimeMillis();
                        PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.baoVipStartTimeKey,System.currentTimeMillis());
                    }
                    String s = TimeFormatter.formatCountdown(aLong, System.currentTimeMillis());
                    tv_time.setText(s);
                    handler.postDelayed(this,1000);
                }
            },1000);
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * Besides the already-showing and host-gone checks, show refuses when no product was picked.
     * Each refusal clears the handler so that the ticker does not outlive a dialog that never
     * appeared.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            if (liveProductItem == null) {
                handler.removeCallbacksAndMessages(null);
                return;
            }
            super.show();
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1, 0.8f, 1f, 1, 0.5f, 1, 0.5f);
            animation.setDuration(200);
            dialogContainer.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);

        } catch (Exception e) {
            // After an exception the ticker is stopped only if the dialog did not come up.
            if (!isShowing()) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void dismiss() {
        dismiss(null);

    }

    /**
     * Stops the ticker first, before the exit animation. A second call during the animation
     * returns at the flag check.
     */
    public void dismiss(final Runnable runnable) {
        if (isDismissing) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        isDismissing = true;
        ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, 1, 0.5f, 1, 0.5f);
        animation.setDuration(200);
        dialogContainer.startAnimation(animation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        mContentView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // super.dismiss fires the OnDismissListener set in init, which decides whether to
                // call jionActivity.
                VipDiscountDialog.super.dismiss();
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
