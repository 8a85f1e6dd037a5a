/*
 * Shows a full-screen, non-cancelable dialog after a VIP purchase and loads the reward details
 * into it. Construction sizes the window, wires the got-it view, hides the bean views and fires
 * two joinActivity requests. The first request fills tv_num from the first received award, and the
 * second shows or hides grop_2 depending on whether a count value is present. When both requests
 * have succeeded, refreshFreeLinkStatus loads match-card info and broadcasts getMatchCard and
 * refreshFreeLinkState over EventBus. The got-it tap posts getVip, then either switches the
 * HomeActivity tab or finishes the host, and it follows with ViewPage0 and a delayed
 * showAnchorPopularGuide. show() also stores a preference flag, and dismiss() fades out before
 * closing.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.MatchCardHelper;
import com.belrivex.dorvolio.dorvolio.home.HomeActivity;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBean;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class VipAndFreeCardDialog extends Dialog implements View.OnClickListener {
    private OnPrimaryClickListener primaryListener;
    private OnSecondaryClickListener secondaryListener;
    private View layoutDialog;
    private View mContentView;
    private int beanNum;
    private Activity activity ;
    public VipAndFreeCardDialog(@NonNull Activity activity, int beanNum) {
        // Uses the MyDialogStyle theme; the window layout itself is adjusted in init().
        super(activity, R.style.MyDialogStyle);
        this.beanNum = beanNum;
        this.activity = activity;
        // Fields are assigned first because init() reads beanNum and the click handler reads
        // activity; any exception from init(), including from starting the requests, is caught
        // here.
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

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bevipandgetfreecard, null, false);
        setContentView(mContentView);
        Window window = getWindow();
        // Clearing the decor padding and setting both window dimensions to MATCH_PARENT lets the
        // layout cover the whole screen instead of a padded, wrap-sized box.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        setCancelable(false);
        layoutDialog = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.tv_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getVip is posted before any navigation, so subscribers receive it in both
                // branches.
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY =  EventBusBaseData.getVip;
                EventBus.getDefault().post(eventBusBaseData);
                if (activity instanceof HomeActivity){
                    ((HomeActivity) activity).switchTab(1);
                    dismiss();
                }else {
                    // Outside HomeActivity the host activity is finished first, and goRecommend is
                    // then posted for whichever screen handles it.
                    activity.finish();
                    EventBusBaseData eventBusBaseData1 = new EventBusBaseData();
                    eventBusBaseData1.KEY =  EventBusBaseData.goRecommend;
                    EventBus.getDefault().post(eventBusBaseData1);
                    dismiss();
                }
                // Sent after either branch, while the dialog is still in its 200 ms fade-out; the
                // guide event follows 1000 ms later.
                EventBusBaseData eventBusBaseData2 = new EventBusBaseData();
                eventBusBaseData2.KEY =  EventBusBaseData.ViewPage0;
                EventBus.getDefault().post(eventBusBaseData2);
                mContentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBusBaseData eventBusBaseData3 = new EventBusBaseData();
                        eventBusBaseData3.KEY = EventBusBaseData.showAnchorPopularGuide;
                        EventBus.getDefault().post(eventBusBaseData3);

                    }
                },1000);
            }
        });
        TextView beanNumView = findViewById(R.id.tv_beannum);
        if (beanNum == 0){
            findViewById(R.id.iv_bean).setVisibility(View.GONE);
            beanNumView.setVisibility(View.GONE);
        }else {
            findViewById(R.id.iv_bean).setVisibility(View.GONE);
            beanNumView.setVisibility(View.GONE);
            beanNumView.setText("+"+beanNum);
        }
        // Called from the constructor, so both network requests start as soon as the dialog is
        // created, even if show() is never called.
        loadInitialData();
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
            if (isShowing() || WindowHelper.isHostGone(getContext())) {
                return;
            }
            super.show();
            // Written only when the dialog actually appears, because the early return above skips
            // it when the dialog is already showing or the host is gone.
            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, true);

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

    // Both requests have to finish before the match card state is refreshed
    boolean firstDataLoaded;
    boolean secondDataLoaded;
    /**
     * Sends two independent requests; each callback sets its own flag and then checks both, so the
     * callback that finishes second is the one that normally calls refreshFreeLinkStatus.
     */
    private void loadInitialData(){
        QueryDailySignInAo oo = new QueryDailySignInAo();
        oo.userId = UserStore.getUserId();
        oo.activityType = "108";
        QueryDailySignInAo.ExtraBean extraBean1 = new QueryDailySignInAo.ExtraBean();
        extraBean1.recType = 1;
        extraBean1.downloadWafa = 0;
        // The extra field is the ExtraBean serialized into a JSON string, not a nested object.
        oo.extra = JsonUtils.toJson(extraBean1);
        HomeRequests.joinActivity(oo, new RetrofitCallback<JoinActivityCardBeanExtra>() {

            @Override
            public void onSuccess(JoinActivityCardBeanExtra joinActivityCardBeanExtra) {
                // Set before the null check, so a null response still counts as finished for the
                // join condition below.
                firstDataLoaded = true;
                if (joinActivityCardBeanExtra != null){
                    // The response's extra string is parsed into JoinActivityCardBean; for
                    // example, receivedAwards holding one entry with goodsNum 3 puts "3" in
                    // tv_num, while an empty or missing list leaves tv_num unchanged.
                    JoinActivityCardBean joinActivityCardBean = JsonUtils.fromJson(joinActivityCardBeanExtra.getExtra(),JoinActivityCardBean.class);
                    if (joinActivityCardBean != null && joinActivityCardBean.receivedAwards != null
                            && joinActivityCardBean.receivedAwards.size()>0){
                        TextView textView = findViewById(R.id.tv_num);
                        textView.setText(String.valueOf(joinActivityCardBean.receivedAwards.get(0).goodsNum));
                    }

                }else {
                    // A null response closes the dialog, and execution then still reaches the join
                    // check below.
                    dismiss();
                }
                if (secondDataLoaded && firstDataLoaded){
                    refreshFreeLinkStatus();
                }
            }
        });

        QueryDailySignInAo oo1 = new QueryDailySignInAo();
        oo1.userId = UserStore.getUserId();
        oo1.activityType = "109";
        HomeRequests.joinActivity(oo1, new RetrofitCallback<JoinActivityCardBeanExtra>() {

            @Override
            public void onSuccess(JoinActivityCardBeanExtra joinActivityCardBeanExtra) {
                secondDataLoaded = true;
                // On a null response the flag is set but the method returns before the join check,
                // so this callback does not start the refresh.
                if (joinActivityCardBeanExtra == null)return;

                String s = joinActivityCardBeanExtra.getExtra();
                try {
                    // For example, an extra of {"count":"5"} shows grop_2 and puts "5" in tv_num2,
                    // while a JSON object without a count key hides grop_2.
                    JSONObject json = new JSONObject(s);
                    String count = null;
                    if (json.has("count")){
                        count =  json.getString("count");
                    }
                    if (count == null){
                        findViewById(R.id.grop_2).setVisibility(View.GONE);
                    }else {
                        findViewById(R.id.grop_2).setVisibility(View.VISIBLE);
                    }
                    if (count != null){
                        TextView textView = findViewById(R.id.tv_num2);
                        textView.setText(count);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (secondDataLoaded && firstDataLoaded){
                    refreshFreeLinkStatus();
                }
            }
        });
    }

    private void refreshFreeLinkStatus(){
        // The events are posted only if MatchCardHelper delivers an expire time; the map entry
        // tags getMatchCard with "from" set to "bevip".
        MatchCardHelper.loadMatchCardInfo(new MatchCardHelper.MatchCardCallback() {
            @Override
            public void onExpireTimeReceived(long expireTime) {
                EventBusBaseData eventBusBaseData = new EventBusBaseData();
                eventBusBaseData.KEY = EventBusBaseData.getMatchCard;
                eventBusBaseData.map = new HashMap<>();
                eventBusBaseData.map.put("from","bevip");
                EventBus.getDefault().post(eventBusBaseData);

                EventBusBaseData eventBusBaseData2 = new EventBusBaseData();
                eventBusBaseData2.KEY = EventBusBaseData.refreshFreeLinkState;
                EventBus.getDefault().post(eventBusBaseData2);
            }
        });
    }

    /**
     * Starts the 200 ms scale-and-fade exit and closes the window in onAnimationEnd, then runs
     * dismissEndAction if it was provided; calls made during an exit return immediately.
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
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before closing so that a later show() and dismiss() cycle can animate
                // again.
                isDismissing = false;
                VipAndFreeCardDialog.super.dismiss();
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
     * True only between the start and the end of the exit animation.
     */
    private boolean isDismissing;
    public interface OnPrimaryClickListener {
        void onClick();
    }

    public interface OnSecondaryClickListener {
        void onClick();
    }

    public VipAndFreeCardDialog setTrackingTag(String trackingTag) {
        return this;
    }

    public VipAndFreeCardDialog setTrackingSource(String trackingSource) {
        return this;
    }

    public String url = "https://link.example/invite";
}
