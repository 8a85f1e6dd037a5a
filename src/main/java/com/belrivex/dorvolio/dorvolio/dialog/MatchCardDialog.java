/*
 * Shows a popup with a match-card count and an SVGA header, scaling and fading in on show and out
 * on dismiss. The "Get" button checks the pay switch, then either switches a HomeActivity tab or
 * finishes the current activity and posts a navigation event on the default EventBus. The close
 * button dismisses the popup and may open a DownWafaDialog, gated by a stored date and the install
 * time. While init runs, it asks MatchCardHelper for expiry info; the callback stores it in time
 * and posts a getMatchCard event. The isDismissing flag spans the exit animation, so repeat
 * dismiss calls during it do nothing.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.helper.MatchCardHelper;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MatchCardDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogContainer;
    private ConfirmCallback confirmListener;
    private CancelCallback cancelListener;
    private Activity activity;
    /**
     * Defaults to one hour in milliseconds (1000 × 60 × 60 = 3,600,000) until onExpireTimeReceived
     * replaces it.
     */
    private long time = 1000 * 60 * 60;
    /**
     * True from the start of the exit animation until its fade ends.
     */
    private boolean isDismissing;

    public void setConfirmListener(ConfirmCallback confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelCallback cancelListener) {
        this.cancelListener = cancelListener;
    }

    public int matchCount;
    /**
     * matchCount must be assigned before init(), because init writes it into tv_num straight away;
     * fromRecommend is read later, when Get is tapped.
     */
    public MatchCardDialog(@NonNull Activity context, int matchCount,boolean fromRecommend) {
        super(context);
        activity = context;
        this.matchCount = matchCount;
        this.fromRecommend = fromRecommend;
        init();
    }

    /**
     * Chooses the Get destination: the recommend route when true, the match tab route when false.
     */
    boolean fromRecommend;
    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_matchcard, null, false);
        setContentView(mContentView);
        // A transparent window background lets only the layout's own shapes show around ll_dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        dialogContainer = mContentView.findViewById(R.id.ll_dialog);

        TextView guideDownNow = mContentView.findViewById(R.id.tv_gotit);
        guideDownNow.setText("Get");
        guideDownNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the pay switch off, Get only closes the popup and navigates nowhere.
                boolean paySwitch = ServiceLocator.getService(IPayService.class).isPaySwitch();

                if (!paySwitch) {
                    dismiss();
                    return;
                }

                // On the recommend route, a HomeActivity switches itself to tab index 1. Any other
                // activity is finished and goRecommend is posted instead.
                if(fromRecommend){
                    if(activity instanceof HomeActivity){
                        ((HomeActivity)activity).switchTab(1);
                        dismiss();
                    }else{
                        activity.finish();
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.KEY = EventBusBaseData.goRecommend;
                        EventBus.getDefault().post(eventBusBaseData);
                        dismiss();
                    }

                }else{
                    // Both branches post goMatchStab; the only difference is that a non-home
                    // activity is finished first.
                    if(activity instanceof HomeActivity){
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.KEY = EventBusBaseData.goMatchStab;
                        EventBus.getDefault().post(eventBusBaseData);
                        dismiss();
                    }else{
                        activity.finish();
                        EventBusBaseData eventBusBaseData = new EventBusBaseData();
                        eventBusBaseData.KEY = EventBusBaseData.goMatchStab;
                        EventBus.getDefault().post(eventBusBaseData);
                        dismiss();
                    }
                }
            }
        });

        SVGAImageView svgaView = mContentView.findViewById(R.id.svga_bg_top);
        // Loads the SVGA asset by file name into the header view.
        SvgaLoader.loadSvgaFromUrlString(getContext(), "iv_freecard_top.svga", svgaView);

        mContentView.findViewById(R.id.iv_colse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The whole follow-up is skipped when UserSessionState.unreadCount is exactly 1.
                if (UserSessionState.unreadCount != 1) {
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String todayDate = simpleDateFormat.format(date);
                    // Today's yyyy-MM-dd string is compared with the stored one. 604800000 ms is 7
                    // days (7 × 86,400,000), counted from appInstallTimeKey; a missing install
                    // time reads as 0, which makes the difference far exceed 7 days.
                    String everyDayShowWafaDialogKey = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowWafaDialogKey,"");
                    // shown at most once a day, only shortly after install
                    if (!todayDate.equals(everyDayShowWafaDialogKey)
                            && (System.currentTimeMillis() - PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.appInstallTimeKey,0) < 604800000L)
                            && ServiceLocator.getService(IPayService.class).isPaySwitch()) {

                        DownWafaDialog downWafaDialog = new DownWafaDialog(activity);
                        downWafaDialog.show();
                    }
                    // Today's date is written whether or not DownWafaDialog was shown, so any
                    // close that reaches this block uses up the day.
                    PrefUtils.putString(AppContextHolder.getContext(), PreferenceKeys.everyDayShowWafaDialogKey,todayDate);
                }
            }
        });

        TextView tv = (TextView) mContentView.findViewById(R.id.tv_num);
        tv.setText(String.valueOf(matchCount));


        // The expire time is multiplied by 1000 and treated as seconds, e.g. 3600 becomes
        // 3,600,000 ms. The posted event carries from=MatchCardsDialog in its map.
        MatchCardHelper.loadMatchCardInfo(new MatchCardHelper.MatchCardCallback() {
            @Override
            public void onExpireTimeReceived(long time) {
                MatchCardDialog.this.time = time * 1000;
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.getMatchCard;
                HashMap<String, String> map = new HashMap<>();
                map.put("from", "MatchCardsDialog");
                eventBusBaseData.map = map;
                EventBus.getDefault().post(eventBusBaseData);
            }
        });
    }

    /**
     * Filters fast double clicks and otherwise does nothing.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
    }

    /**
     * Returns this for chaining; the argument is not stored.
     */
    public MatchCardDialog withSource(String source) {

        return this;

    }

    /**
     * Returns this for chaining; the argument is not stored.
     */
    public MatchCardDialog withTag(String tag) {

        return this;

    }

    /**
     * Returns early if already showing or if WindowHelper reports the host gone. Otherwise it
     * plays a 200 ms grow from 0.8 to 1 and a fade-in; any exception is swallowed.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                return;
            }

            super.show();
            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 and 0.5 scale around the
            // container's centre.
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1, 0.8f, 1f, 1, 0.5f, 1, 0.5f);
            animation.setDuration(200);
            dialogContainer.startAnimation(animation);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(200);
            mContentView.startAnimation(alphaAnimation);

        } catch (Exception e) {

        }
    }

    /**
     * Routes every plain dismiss through the animated version with no follow-up runnable.
     */
    @Override
    public void dismiss() {
        dismiss(null);

    }

    /**
     * Always plays the exit animation, even when not showing. Dialog.dismiss and the runnable run
     * only in the fade's onAnimationEnd, about 200 ms later.
     */
    public void dismiss(final Runnable runnable) {
        if (isDismissing) {
            return;
        }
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
                // The flag is cleared before the real dismiss so that a later show can be
                // dismissed again.
                isDismissing = false;
                MatchCardDialog.super.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public interface ConfirmCallback {

        void onClick();


    }


    public interface CancelCallback {

        void onClick();

    }

}
