/*
 * Shows a full-width dialog that joins an activity of type "108" as soon as it is built, then
 * shows the award count in tv_num. If the response has at least one received award, a preference
 * flag is saved and the first award's goodsNum is shown. Any other non-null response shows 0, and
 * a null response closes the dialog. After a non-null response it asks MatchCardHelper for
 * match-card info, and when an expire time arrives it posts an EventBus event tagged as coming
 * from this dialog. Both buttons just dismiss, and show and dismiss use the same 200 ms
 * scale-and-fade as the other dialogs.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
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
import androidx.annotation.Nullable;

import com.dynamicload.framework.util.AppContextHolder;
import com.opensource.svgaplayer.SVGAImageView;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.svga.SvgaLoader;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.helper.MatchCardHelper;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBean;
import com.belrivex.dorvolio.dorvolio.home.data.JoinActivityCardBeanExtra;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class DownWafaSuccessDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View dialogLayout;
    private boolean isDismissing;
    private ConfirmCallback confirmCallback;
    private RateCallback rateCallback;

    /**
     * init sends the join request from the constructor, so building the dialog triggers the
     * request even if show is never called. Init errors are printed and logged under the
     * DownWafaSuccess tag instead of being dropped silently.
     */
    public DownWafaSuccessDialog(@NonNull Context context) {
        super(context, R.style.MyDialogStyle);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownWafaSuccess",e.getMessage());
        }
    }

    public DownWafaSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownWafaSuccess",e.getMessage());
        }
    }

    protected DownWafaSuccessDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DownWafaSuccess",e.getMessage());
        }
    }


    public void setConfirmCallback(ConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    public void setRateCallback(RateCallback rateCallback) {
        this.rateCallback = rateCallback;
    }

    private void init() {
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_downwafa_success, null, false);
        setContentView(mContentView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        dialogLayout = mContentView.findViewById(R.id.ll_dialog);
        mContentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownWafaSuccessDialog.this.dismiss();
            }
        });
        mContentView.findViewById(R.id.tv_gotit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownWafaSuccessDialog.this.dismiss();
            }
        });
        // Loads the top background animation into svga_bg_top before the data request is sent.
        SVGAImageView  svag = (SVGAImageView) mContentView.findViewById(R.id.svga_bg_top);
        SvgaLoader.loadSvgaFromUrlString(getContext(), "iv_freecard_top.svga", svag);
        // Called last so that tv_num, which the response callback writes to, already exists in the
        // content view.
        loadInitialData();
    }

    private void loadInitialData(){
        // Builds the request from UserStore's user id, the activity type "108" as a string, and
        // the extra field. The extra holds the ExtraBean serialized to a JSON string with recType
        // 1 and downloadWafa 1, not a nested object.
        QueryDailySignInAo receiveInfoAo = new QueryDailySignInAo();
        receiveInfoAo.userId = UserStore.getUserId();
        receiveInfoAo.activityType = "108";
        QueryDailySignInAo.ExtraBean extraBean = new QueryDailySignInAo.ExtraBean();
        extraBean.recType = 1;
        extraBean.downloadWafa = 1;
        receiveInfoAo.extra = JsonUtils.toJson(extraBean);
        // Only onSuccess is overridden, so this dialog does not react to a failed request: tv_num
        // keeps its layout text and the dialog stays open.
        HomeRequests.joinActivity(receiveInfoAo, new RetrofitCallback<JoinActivityCardBeanExtra>() {
            @Override
            public void onSuccess(JoinActivityCardBeanExtra data) {
                if (data!=null){
                    // The award list comes from a second JSON decode of data.getExtra(). A null
                    // parse result, a null list or an empty list all go to the else branch and
                    // show 0.
                    JoinActivityCardBean joinActivityCardBean = JsonUtils.fromJson(data.getExtra(), JoinActivityCardBean.class);
                    if(joinActivityCardBean != null && joinActivityCardBean.receivedAwards != null && joinActivityCardBean.receivedAwards.size()>0) {
                        // The flag is set only when an award was received, and nothing here clears
                        // it.
                        PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.getWafaRewardFromHttpKey,true);
                        // Dialog.findViewById searches the window content, which is mContentView.
                        // For example, receivedAwards [{goodsNum: 3}, {goodsNum: 5}] shows "3",
                        // because only the first entry is read.
                        TextView text = findViewById(R.id.tv_num);
                        text.setText(String.valueOf(joinActivityCardBean.receivedAwards.get(0).goodsNum));
                    }else{
                        TextView text = findViewById(R.id.tv_num);
                        text.setText(String.valueOf(0));
                    }
                    // Runs for any non-null response, whether or not an award was received.
                    MatchCardHelper.loadMatchCardInfo(new MatchCardHelper.MatchCardCallback() {
                        @Override
                        public void onExpireTimeReceived(long expireTime) {
                            EventBusBaseData matchData = new EventBusBaseData();
                            matchData.KEY = EventBusBaseData.getMatchCard;
                            matchData.map = new HashMap<>();
                            matchData.map.put("from","downWafaSuccess");
                            EventBus.getDefault().post(matchData);
                        }
                    });
                }else{
                    // A null response closes the dialog. If it is not showing yet, this takes the
                    // immediate-close branch of dismiss(Runnable).
                    DownWafaSuccessDialog.this.dismiss();
                }
            }
        });
    }
    public String url = "https://link.example/download";

    /**
     * Launches the same VIEW intent as DownWafaDialog.rateNow, but logs no event and catches
     * nothing, so exceptions reach the caller.
     */
    public static void rateNow(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        if (intent.resolveActivity(AppContextHolder.getContext().getPackageManager()) != null) {
            AppContextHolder.getContext().startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
    }

    /**
     * Uses the same guards as the other dialogs: it does nothing if already showing or if the host
     * Activity is finishing or destroyed. No analytics event is logged here.
     */
    @Override
    public void show() {
        try {

            if (isShowing()) return;
            if (WindowHelper.isHostGone(getContext())) return;

            super.show();
            ScaleAnimation anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(200);
            dialogLayout.startAnimation(anim);
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(200);
            mContentView.startAnimation(animation);
        } catch (Exception e) {

        }


    }

    @Override
    public void dismiss() {
        dismiss(null);
    }

    /**
     * isDismissing is checked before isShowing, so any call during the exit animation is dropped
     * along with its action. A dialog that is not showing closes at once and runs the action
     * synchronously.
     */
    public void dismiss(final Runnable dismissAction) {
        if (isDismissing) return;
        if (!isShowing()) {
            super.dismiss();
            if (dismissAction != null) {
                dismissAction.run();
            }
            return;
        }
        isDismissing = true;
        // Shrinks the card to 80% around its centre while the root fades to 0, both over 200 ms.
        ScaleAnimation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        dialogLayout.startAnimation(anim);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        mContentView.startAnimation(animation);
        // The real close happens when the fade ends. Both animations share the 200 ms duration.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly so the close does not re-enter this animated path.
                DownWafaSuccessDialog.super.dismiss();
                if (dismissAction != null) {
                    dismissAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Returns this for call chaining. The argument is not stored.
     */
    public DownWafaSuccessDialog withSource(String source) {
        return this;
    }

    public DownWafaSuccessDialog withTag(String tag) {
        return this;
    }

    public interface ConfirmCallback {
        void onClick();
    }

    public interface RateCallback {
        void onClick();
    }
}
