/*
 * Drives the incoming free-call overlay inside an activity. It shows the accept and decline
 * buttons and wires them to link accept, refuse and cancel requests. It runs a 60-second free-time
 * countdown, and after accepting it swaps to in-call buttons for help, hang-up and gifts. One
 * Handler drives two self-rescheduling messages: a progress ring step every 600 ms and a countdown
 * step every second. Each countdown step checks the user's gold at 30, 10 and 0 seconds left,
 * shows recharge dialogs, sends a recharge reminder and, at zero, leaves the RTC channel. showUI
 * must run before any button works, startFreeCountdown before any tick, and onDestroy drops all
 * pending messages.
 */
package io.agora.openlive.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dynamicload.framework.app.AppContextHolder;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.gift.IGiftService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import com.telritix.metu.R;
import io.agora.openlive.api.ApiClient;
import io.agora.openlive.data.HuntCallRechargeRemindAo;
import io.agora.openlive.dialog.ChatGirlDialog;
import io.agora.openlive.dialog.HelperDialog;
import io.agora.openlive.dialog.RemainTimeDialog;
import io.agora.openlive.helper.LinkListener;
import io.agora.openlive.helper.LiveLinkHelper;
import io.agora.openlive.service.IArgoraServiceImp;
import io.agora.openlive.ui.RoundnessProgressBar;

public class FreeCallPanel {

    private Activity mActivity;
    /**
     * Its peerUser supplies the anchor ids sent with every link request, gift view and recharge
     * reminder.
     */
    CallController callSession;

    RoundnessProgressBar progressBar;
    TextView countdownText;

    /**
     * Assigned in bindClickListeners, so both stay null until showUI has run.
     */
    public View declineView, acceptView;
    public final View freeLinkParent;
    /**
     * Created lazily and shared by the help button and the 30-second check, so both reuse one
     * instance; lowBalanceDialog is created only at the 10-second mark.
     */
    public HelperDialog rechargeDialog;
    public RemainTimeDialog lowBalanceDialog;
    private static final int MSG_PROGRESS_UPDATE = 0x110;
    private static final int MSG_COUNTDOWN_TICK = 0x120;
    /**
     * Read once at construction; it supplies the user-side ids of each recharge reminder.
     */
    UserInfoBean userInfo;

    public FreeCallPanel(Activity mActivity, CallController callSession) {
        userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        this.callSession = callSession;
        this.mActivity = mActivity;
        // Resolved once and final, so the activity's content view must already be set when the
        // panel is constructed.
        freeLinkParent = mActivity.findViewById(R.id.view_freelinkparent);
    }

    public void showUI() {
        freeLinkParent.setVisibility(View.VISIBLE);
        callSession.hideBottomBar();
        // Listeners are bound on each call, so calling showUI again replaces them rather than
        // adding new ones.
        bindClickListeners();
    }

    private void bindClickListeners() {
        acceptView = freeLinkParent.findViewById(R.id.iv_free_accpet);
        declineView = freeLinkParent.findViewById(R.id.iv_decline);
        acceptView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callSession != null && callSession.peerUser != null) {
                    // The accept callback is empty, and showCallActions runs right after the
                    // request is issued, so the buttons swap without waiting for the server.
                    LiveLinkHelper.acceptLink(callSession.peerUser
                            .userId, callSession.peerUser.appId, new LinkListener() {
                        @Override
                        public void onLinkAccepted(String token, String channel, String liveId) {
                        }
                    });
                    showCallActions();
                }

            }
        });

        freeLinkParent.findViewById(R.id.iv_helpmygirl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder pairs the peer's anchor ids with the current user's ids; its
                // response is ignored.
                HuntCallRechargeRemindAo ao = new HuntCallRechargeRemindAo();
                ao.anchorAppId = callSession.peerUser.appId;
                ao.anchorUid = String.valueOf(callSession.peerUser.id);
                ao.anchorUserId = callSession.peerUser.userId;
                ao.userAppId = userInfo.appId;
                ao.userUserId = userInfo.userId;
                ApiClient.rechargeRemind(ao, new RetrofitCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });
                if (rechargeDialog == null) {
                    // Built on first use and kept, so later clicks and the 30-second check show
                    // the same dialog.
                    rechargeDialog = new HelperDialog(mActivity, callSession.getPeerUser().headImg);
                }
                rechargeDialog.show();
            }
        });


        declineView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callSession != null && callSession.peerUser != null) {
                    // Refuses with reason "click" and then adds a rejected-call message to the IM
                    // conversation keyed by callSession.vsId. Without a peer user it only closes
                    // the activity.
                    LiveLinkHelper.refuseLink(callSession.peerUser.userId,
                            callSession.peerUser.appId, "click");
                    ServiceLocator.getService(IRongIMService.class).insertLinkMessage
                            (false, callSession.vsId, AppContextHolder.getContext()
                                    .getString(R.string.dorvolio_rejected));

                    mActivity.finish();
                } else {
                    mActivity.finish();
                }

            }
        });


        // Looked up in the whole activity, not in freeLinkParent. Hanging up sends cancelLink
        // instead of refuseLink and posts no IM message.
        mActivity.findViewById(R.id.free_bottom_cut).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callSession.peerUser!= null) {
                    LiveLinkHelper.cancelLink(callSession.peerUser.userId,
                            callSession.peerUser.appId);
                    mActivity.finish();
                } else {
                    mActivity.finish();
                }


            }
        });

        mActivity.findViewById(R.id.iv_free_gift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event first and then opens the gift view for the peer with
                // source "videocall".
                EventTracker.getInstance().onKVEvent(AppContextHolder
                        .getContext(), "Dorvolio_videocall_gift_click", null);
                ServiceLocator.getService(IGiftService.class).showGiftView(callSession.peerUser.nickname, callSession.peerUser.userId,
                        callSession.peerUser.appId, String.valueOf(callSession.peerUser.id), "videocall", "");
            }
        });
    }

    /**
     * Hides the accept and decline buttons and their labels, and shows the help, hang-up and gift
     * buttons used during the call.
     */
    private void showCallActions() {
        acceptView.setVisibility(View.GONE);
        declineView.setVisibility(View.GONE);
        mActivity.findViewById(R.id.tv_free_accpet).setVisibility(View.GONE);
        mActivity.findViewById(R.id.tv_free_decline).setVisibility(View.GONE);

        mActivity.findViewById(R.id.iv_helpmygirl).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.free_bottom_cut).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.iv_free_gift).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the countdown views and assigns progressBar and countdownText, which the handler reads
     * on every tick, so this must run before any message is handled.
     */
    public void startFreeCountdown() {
        mActivity.findViewById(R.id.iv_freetime_bg).setVisibility(View.VISIBLE);

        progressBar = (RoundnessProgressBar) mActivity.findViewById(R.id.rounProgressBar);
        progressBar.setVisibility(View.VISIBLE);

        countdownText = (TextView) mActivity.findViewById(R.id.tv_countdowntime);
        countdownText.setVisibility(View.VISIBLE);

        mActivity.findViewById(R.id.tv_free_time).setVisibility(View.VISIBLE);

        startProgressAnimation();
        mActivity.findViewById(R.id.tv_dear).setVisibility(View.VISIBLE);
        // The greeting is hidden 8000 ms later through the same handler, so onDestroy also cancels
        // it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.findViewById(R.id.tv_dear).setVisibility(View.GONE);
            }
        }, 8000);

    }

    /**
     * Seconds of free time left. Each tick decrements before it displays, so the first tick shows
     * "59s". Because that first tick is sent without delay, 0 comes on the 60th tick, about 59
     * seconds after the start.
     */
    private int time = 60;
    /**
     * Constructed with no Looper argument, so it runs on the thread that created the panel; its
     * messages update views, so that thread is expected to be the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    // Adds 1 per step while below 100. From 0 that is 100 steps, the last at 99 ×
                    // 600 ms = 59.4 s, which keeps the ring in step with the 60-second countdown.
                    int progress = progressBar.getProgress();
                    progressBar.setProgress(progress);
                    progressBar.setProgress(progress + 1);

                    if (progressBar.getProgress() < 100) {
                        mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 600);
                    }

                    break;
                case MSG_COUNTDOWN_TICK:
                    time -= 1;
                    countdownText.setText(time + "s");
                    // Rescheduling stops once time reaches 0, so the tick chain ends by itself.
                    if (time > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                    } else {
                        // At zero with gold above 0 the countdown views are hidden; with no gold
                        // they stay visible. checkGoldThreshold then decides whether the call
                        // ends.
                        if (UserStore.getGold() > 0) {
                            mActivity.findViewById(R.id.iv_freetime_bg).setVisibility(View.GONE);
                            progressBar = (RoundnessProgressBar) mActivity.findViewById(R.id.rounProgressBar);
                            progressBar.setVisibility(View.GONE);

                            countdownText = (TextView) mActivity.findViewById(R.id.tv_countdowntime);
                            countdownText.setVisibility(View.GONE);

                            mActivity.findViewById(R.id.tv_free_time).setVisibility(View.GONE);
                        }
                    }
                    // Runs on every tick, including the final one. Since time drops by exactly one
                    // per tick, each equality check below matches at most once per countdown.
                    checkGoldThreshold();
                    break;
            }
        }
    };

    /**
     * Example with 150 gold: at 30 s the recharge dialog shows and a reminder is sent. At 10 s
     * that dialog is swapped for a RemainTimeDialog and another reminder is sent. At 0 s both are
     * dismissed, the channel is left, a ChatGirlDialog opens and a third reminder is sent. With
     * 200 or more gold nothing happens.
     */
    private void checkGoldThreshold() {
        if (time == 30 && UserStore.getGold() < 200) {
            if (rechargeDialog == null) {
                rechargeDialog = new HelperDialog(mActivity, callSession.getPeerUser().headImg);
            }
            // The help button may already have opened this dialog, so it is shown only if it is
            // not already on screen.
            if (!rechargeDialog.isShowing()) {
                rechargeDialog.show();
            }
            HuntCallRechargeRemindAo ao = new HuntCallRechargeRemindAo();
            ao.anchorAppId = callSession.peerUser.appId;
            ao.anchorUid = String.valueOf(callSession.peerUser.id);
            ao.anchorUserId = callSession.peerUser.userId;
            ao.userAppId = userInfo.appId;
            ao.userUserId = userInfo.userId;
            ApiClient.rechargeRemind(ao, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                }
            });
        }

        if (time == 10 && UserStore.getGold() < 200) {
            if (rechargeDialog != null && rechargeDialog.isShowing()) {
                rechargeDialog.dismiss();
            }
            // A new instance is created each time this branch runs, replacing any earlier
            // reference.
            lowBalanceDialog = new RemainTimeDialog(mActivity, callSession.getPeerUser().headImg);
            lowBalanceDialog.show();
            HuntCallRechargeRemindAo ao = new HuntCallRechargeRemindAo();
            ao.anchorAppId = callSession.peerUser.appId;
            ao.anchorUid = String.valueOf(callSession.peerUser.id);
            ao.anchorUserId = callSession.peerUser.userId;
            ao.userAppId = userInfo.appId;
            ao.userUserId = userInfo.userId;
            ApiClient.rechargeRemind(ao, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                }
            });
        }

        if (time == 0 && UserStore.getGold() < 200) {
            if (rechargeDialog != null && rechargeDialog.isShowing()) {
                rechargeDialog.dismiss();
            }
            if (lowBalanceDialog != null && lowBalanceDialog.isShowing()) {
                lowBalanceDialog.dismiss();
            }
            ((IArgoraServiceImp) ServiceLocator.getService(IArgoraService.class)).rtcEngine().leaveChannel();
            // The RTC channel has already been left through the service's engine just above. The
            // dialog's dismiss listener is empty, so closing it triggers nothing from this class.
            final ChatGirlDialog chatGirlDialog = new ChatGirlDialog(mActivity, callSession.getPeerUser().headImg);
            chatGirlDialog.show();
            chatGirlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            HuntCallRechargeRemindAo ao = new HuntCallRechargeRemindAo();
            ao.anchorAppId = callSession.peerUser.appId;
            ao.anchorUid = String.valueOf(callSession.peerUser.id);
            ao.anchorUserId = callSession.peerUser.userId;
            ao.userAppId = userInfo.appId;
            ao.userUserId = userInfo.userId;
            ApiClient.rechargeRemind(ao, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                }
            });
        }
    }

    /**
     * Resets the ring to 0 and posts the first step of both chains with no delay. progressBar must
     * already be assigned, and a second call while running would start a second chain of each
     * message.
     */
    public void startProgressAnimation() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        mHandler.sendEmptyMessage(MSG_COUNTDOWN_TICK);
    }

    /**
     * Drops every pending message and runnable, including the delayed greeting hide, so no tick
     * touches views after the activity is gone.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

}
