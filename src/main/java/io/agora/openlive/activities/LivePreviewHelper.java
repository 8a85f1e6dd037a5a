/*
 * Runs a timed preview of a remote user's stream inside a host Activity. The constructor binds
 * views and the close button. updateUserInfo stores profile fields and, if the Activity is still
 * alive, registers the local user with the IM service, fills the info panel, lazily creates the
 * player, attaches its render view and prepares the stream from eno. When the player reports
 * start, a per-second countdown capped at remainingSeconds runs. At zero it stops playback and
 * shows the diamond dialog. releasePlayer frees the player and cancels pending ticks; it also runs
 * on player error.
 */
package io.agora.openlive.activities;

import android.app.Activity;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dynamicload.framework.context.AppContextHolder;
import com.ixnoria.live.player.core.PlayerStateListener;
import com.ixnoria.live.player.core.VideoPlayer;
import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.widget.CamdyImageView;

import com.telritix.metu.R;

public class LivePreviewHelper {
    private String from = "";
    private String channelName = "";
    private int elapsedSeconds = 0;
    /**
     * Created when this object is constructed, so it is bound to the Looper of the constructing
     * thread, and the countdown ticks run there.
     */
    private Handler handler = new Handler();
    private ViewGroup previewParent;
    private ImageView cutButton;
    private ViewGroup videoParent;
    private String uid;
    private String nickname;
    private String headImg;
    private String age;
    private VideoPlayer mVideoPlayer;
    private String eno;
    private TextView contentTimeText;
    private TextView totalTimeText;
    private ImageView clockIcon;
    CamdyImageView backgroundImage;
    private Activity mActivity;
    UserInfoBean remoteUserInfo;
    /**
     * The preview limit in seconds. onPlayerStarted may lower it to the stream's length, and each
     * countdown tick decrements it.
     */
    private int remainingSeconds = 15;
    /**
     * Read once at construction; checkAndStart uses its id, nickname and headImg to register with
     * the IM service.
     */
    UserInfoBean selfInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
    /**
     * uid must parse as an int, or Integer.parseInt throws. The layout must contain the looked-up
     * ids, because cutButton is dereferenced straight away in onClickListener.
     */
    public LivePreviewHelper(Activity activity, String uid, String from, boolean isAnchor,String channelName){
        mActivity = activity;
        this.uid = uid;
        this.from = from;
        this.channelName = channelName;
        previewParent = (ViewGroup) mActivity.findViewById(R.id.rel_robot_preview_parent);
        videoParent = mActivity.findViewById(R.id.video_parent);

        contentTimeText =  activity.findViewById(R.id.tv_content_time);
        totalTimeText =  activity.findViewById(R.id.tv_timetotal);
        clockIcon = activity.findViewById(R.id.iv_clock);
        backgroundImage = activity.findViewById(R.id.iv_bg);
        cutButton = activity.findViewById(R.id.iv_cut);
        onClickListener();
        remoteUserInfo = new UserInfoBean();
        remoteUserInfo.id = Integer.parseInt(uid);
    }

    private void onClickListener() {
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    private void finishActivity() {
        mActivity.finish();
    }

    /**
     * Age, headImg and nickname are stored before checkAndStart because showUserInfoPanel and the
     * background loader read these fields.
     */
    public void updateUserInfo(String eno,String id,String age,String headImg,String nickname){
        this.age = age;
        this.headImg = headImg;
        remoteUserInfo.headImg = headImg;
        this.nickname = nickname;
        checkAndStart(eno,id);
    }

    private void setupVideo(String eno,String uid) {
        showRemoteUser(remoteUserInfo,eno);
        emptyHook();

    }

    private void emptyHook() {
    }

    private void checkAndStart(String eno,String uid) {
        // Returns early so that no IM registration, views or player are created for a screen that
        // is going away.
        if (mActivity.isDestroyed() || mActivity.isFinishing()){
            return;
        }

        ServiceLocator.getService(IRongIMService.class)
                .setUserInfoProvider(String.valueOf(selfInfo.id), selfInfo.nickname, selfInfo.headImg);

        setupVideo(eno,uid);
    }




    private void showRemoteUser(UserInfoBean userInfoBean,String eno) {

        showUserInfoPanel();

        createVideoViewThenAdd(eno);
    }

    private void createVideoViewThenAdd(String eno) {
        this.eno = eno;
        // The player is created only when none exists; after releasePlayer sets it to null, the
        // next call builds a fresh one.
        if (mVideoPlayer == null) {
            createPlayer();
        }
        View renderView = mVideoPlayer.getRenderView(mActivity);

        videoParent.addView(renderView);

        mVideoPlayer.prepare(eno);
        // The blurred avatar fills the background until onPlayerStarted hides it.
        ImageLoader.loadBlurredImageWithRadius(headImg,backgroundImage,3,10);
    }

    private void createPlayer()  {
        mVideoPlayer = new DefaultVideoPlayerFactory().create(0, 0);
        mVideoPlayer.init(mActivity);

        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onStart() {
                onPlayerStarted();
            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(int code, String error) {
                // On error the player is released and any countdown is cancelled.
                releasePlayer();
            }

            @Override
            public void onLoaded() {

            }
        });
    }

    private void onPlayerStarted() {
        backgroundImage.setVisibility(View.GONE);
        // For example, getTime() of 9400 gives 9, which is below 15, so remainingSeconds becomes
        // 9. A value of 60000 gives 60, which is capped to 15.
        long time= (mVideoPlayer.getTime())/1000;
        if(time>=remainingSeconds){
            time=remainingSeconds;
        }else{
            remainingSeconds = (int)time;
        }

        // Count down the preview once per second; when it runs out, stop playback and offer the diamond dialog
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // With remainingSeconds at 3, the ticks show 2s, 1s and 0s, and the fourth tick
                // takes the else branch.
                if (remainingSeconds>0){
                    remainingSeconds --;
                    elapsedSeconds++;
                    totalTimeText.setText(remainingSeconds + "s");
                    handler.postDelayed(this,1000);
                }else {
                    // Checked because releasePlayer may already have cleared the player.
                    if(mVideoPlayer!=null){
                        mVideoPlayer.stop();
                    }
                    // The dialog goes to whichever Activity AppActivityManager reports as current,
                    // and only if that Activity is neither destroyed nor finishing.
                    if (AppActivityManager.getInstance().getCurrentActivity()!=null&&!AppActivityManager.getInstance().getCurrentActivity().isDestroyed()&&!AppActivityManager.getInstance().getCurrentActivity().isFinishing()){
                        ServiceLocator.getService(DorvolioService.class).getDiamondDialog(AppActivityManager.getInstance().getCurrentActivity(),null).show();
                    }

                }
            }
        }, 1000);


        clockIcon.setVisibility(View.VISIBLE);
        contentTimeText.setVisibility(View.VISIBLE);
        // Shows the starting, capped seconds; only totalTimeText is updated by the countdown.
        contentTimeText.setText(AppContextHolder.getContext().getString(R.string.str_contenttime,String.valueOf(time))) ;
        totalTimeText.setVisibility(View.VISIBLE);
        totalTimeText.setText(time +"s");
        Logger.logWithTag("ExoPlayer", "time  " + time);

    }

    public void releasePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        // A null token removes every pending post on this handler, so the countdown stops even if
        // the player was already null.
        handler.removeCallbacksAndMessages(null);
    }

    public void showUserInfoPanel() {
        if (remoteUserInfo == null) {
            return;
        }

        mActivity.findViewById(R.id.parent_live_top_z).setVisibility(View.VISIBLE);
        ImageView lianMHead = mActivity.findViewById(R.id.iv_z_head);
        TextView lianMAge =  mActivity.findViewById(R.id.tv_z_age);
        TextView lianMName = mActivity.findViewById(R.id.tv_z_name);
        lianMName.setText(nickname);
        ImageLoader.loadAvatarByGender(lianMHead,headImg, 0);
        lianMAge.setText(age);
    }

    public void addPreview(SurfaceView preview) {
        // Index 0 puts the preview first in drawing order, behind existing children.
        previewParent.addView(preview, 0);
        Logger.logWithTag("LiveActivityUIHelperB","addPreView");
    }

}
