/*
 * Binds room cards to a RecyclerView, and only the last entry in the list becomes the live,
 * interactive card; every earlier card has its overlay hidden. For that last card the adapter
 * moves the render view of its one shared video player into the card and prepares the room's
 * video. When playback starts (held until at least two seconds after prepare), when the player
 * reports an error, or when the room has no video, it runs a ten-second shrinking progress line
 * and a looping heart pulse. When the line reaches zero the fragment's toLeft is called, and a
 * heart tap calls toRight after one second. The player, currentHolder, currentBean, the two
 * animators and three Handlers are shared across binds, so the host must forward its lifecycle
 * through onResume, onStop, onHiddenChanged, setEnabled and releasePlayer.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.dynamicload.framework.context.AppContextHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnoria.live.player.core.PlayerStateListener;
import com.ixnoria.live.player.core.VideoPlayer;
import com.ixnoria.live.player.api.DefaultVideoPlayerFactory;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.dialog.FreeCallDialog;
import com.belrivex.dorvolio.dorvolio.dialog.SignInDialog;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioReportMatchAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.HashMap;
import java.util.List;

public class NewRoomListAdapter extends RecyclerView.Adapter<NewRoomListAdapter.RoomViewHolder> {
    public static String TAG = "NewRoomListAdapter";
    /**
     * Held by reference, not copied; getItemCount reports its size, updateStatus writes into it,
     * and its last entry is always the active card.
     */
    private List<DorvolioRoomBean> mList;
    /**
     * When false, bindRoom hides the active card's overlay and starts no player or animation;
     * setEnabled also cancels pending work when changing it.
     */
    private boolean enabled = true;
    /**
     * Chooses between attaching the player to the active card and just loading the head image into
     * the video cover.
     */
    private boolean playVideo = false;
    private RoomActionListener listener;
    /**
     * Carries the delayed cover-hide from onStart and the one-second heart-tap follow-up; bindRoom
     * and setEnabled clear it, which drops any such pending step.
     */
    private Handler mHandler;
    /**
     * One player shared by every bind; null until createPlayer succeeds, and set back to null by
     * releasePlayer, including after a player error.
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Makes the VIP screen for a needGo room open at most once per adapter instance.
     */
    private boolean vipPromptShown = false;
    /**
     * Holder of the most recently bound active card; the player callbacks, onResume and the heart
     * loop act on it.
     */
    private RoomViewHolder currentHolder;
    /**
     * Read by reportTimeDelay to name the room whose countdown ran out.
     */
    private DorvolioRoomBean currentBean;
    /**
     * Set true once the progress line reaches zero; onHiddenChanged reads it to advance the list
     * when the fragment becomes visible again.
     */
    private boolean delayFinished = false;
    /**
     * Countdown length in milliseconds, 10000 being ten seconds; each path that starts the line
     * resets it to this value first.
     */
    private int delayMillis = 10 * 1000;
    /**
     * Set by onHiddenChanged; while true, a finished countdown does not call toLeft.
     */
    private boolean hidden;
    /**
     * Current heart pulse set, replaced with a new set on every pulse.
     */
    public AnimatorSet animatorSet;

    /**
     * Takes effect only on the next bind of the active card.
     */
    public void setPlayVideo(boolean playVideo) {
        this.playVideo = playVideo;
    }

    public ValueAnimator getValueAnimator() {
        return valueAnimator;
    }

    /**
     * Progress-line animator; it is cancelled before replacement, on a heart tap and in
     * setEnabled, and a cancelled one never calls toLeft.
     */
    public ValueAnimator valueAnimator;

    /**
     * Receives toLeft when the countdown ends and toRight after a heart tap.
     */
    RoomListFragment fragment;

    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }

    /**
     * Used to move player callbacks onto the looper of the thread that built the adapter before
     * they touch views.
     */
    private Handler handler;

    /**
     * Both handlers bind to the constructing thread's looper. Player creation is tried eagerly and
     * any exception is swallowed, so mVideoPlayer can still be null here and bindRoom tries again.
     */
    public NewRoomListAdapter(RoomListFragment f, List<DorvolioRoomBean> list, Boolean playVideo) {
        this.mList = list;
        handler = new Handler();
        fragment = f;
        this.playVideo = playVideo;
        mHandler = new Handler();
        try {
            createPlayer();
        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the item view itself.
     */
    @NonNull
    public RoomViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View live = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_list, parent, false);

        return new RoomViewHolder(live);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * RecyclerView calls this overload with an empty list for a full bind, so every bind goes
     * through updateStatus.
     */
    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder holder, int position, List payloads) {
        updateStatus(holder, position, payloads);
    }

    /**
     * An empty payload list means a full bindItem. Otherwise only the status dot and text change,
     * and only the first payload is read, as a numeric string: for a VIP user, "1" shows busy and
     * "2" offline.
     */
    public void updateStatus(@NonNull RoomViewHolder holder, final int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            bindItem(holder, position);
        } else {
            DorvolioRoomBean dorvolioRoomBean = mList.get(position);
            // A payload that is not a String throws ClassCastException, and a non-numeric string
            // throws NumberFormatException.
            Integer status = Integer.parseInt((String) payloads.get(0));
            dorvolioRoomBean.status = status;
            // Non-VIP users always see "online"; the bean keeps its real status.
            if (!UserStore.isVip()) {
                status = 0;
            }
            // Puts the same updated object back at its position.
            mList.set(position, dorvolioRoomBean);
            // A status other than 0, 1 or 2 leaves the dot and text as the previous bind set them.
            switch (status) {
                case 0:
                    holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_online));
                    holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot));
                    break;
                case 1:
                    holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot_busy));
                    holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_busy));
                    break;
                case 2:
                    holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_offline));
                    holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot_offline));
                    break;
            }
        }

    }

    /**
     * Full bind of one card. Holders are recycled, so rotation and the second camera icon are
     * reset before the new room's data is filled in.
     */
    public void bindItem(@NonNull RoomViewHolder holder, final int position) {
        Logger.logWithTag(TAG, "position  " + position + " mList " + mList.size());
        holder.itemView.setRotation(0.0f);
        holder.ivCamera2.setVisibility(View.GONE);
        final DorvolioRoomBean dorvolioRoomBean = mList.get(position);

        // Name and age are joined by one space, for example a nickName of "Mia" with age 24 shows
        // "Mia 24".
        holder.tvName.setText(dorvolioRoomBean.nickName + " " + dorvolioRoomBean.age);

        String region = dorvolioRoomBean.regionName;

        // The literal text "null" counts as missing, just as an empty region does, and both fall
        // back to the fixed default name.
        if (TextUtils.isEmpty(region) || "null".equals(region)) {
            region = "India";
        }
        holder.tvArea.setText(region);
        if (!TextUtils.isEmpty(dorvolioRoomBean.description)) {
            holder.tvContent.setText(dorvolioRoomBean.description);
        } else {
            holder.tvContent.setText("");
        }

        ImageLoader.setResourceImage(holder.ivCamera, R.drawable.iv_match_cemara_en);

        String coverUrl = dorvolioRoomBean.cover;

        // Adds the resize-and-webp processing query unless the URL already has one. For example
        // ".../a.jpg" becomes ".../a.jpg?x-oss-process=image/resize,w_400/format,webp". cover must
        // be non-null here.
        if (!dorvolioRoomBean.cover.contains("?x-oss-process")) {
            coverUrl = dorvolioRoomBean.cover + "?x-oss-process=image/resize,w_400/format,webp";
        }
        ImageLoader.setFrescoOssWebpUri(holder.ivBg, coverUrl);

        if (!TextUtils.isEmpty(dorvolioRoomBean.headImg)) {
            ImageLoader.loadImage(holder.ivAvatar, dorvolioRoomBean.headImg);
        } else {
            Logger.logWithTag("headImg", "headImg  " + dorvolioRoomBean.nickName + "  " + dorvolioRoomBean.vsId);
        }

        // Same rule as updateStatus: non-VIP users see status 0; the bean keeps its real status.
        int status = UserStore.isVip() ? dorvolioRoomBean.status : 0;

        switch (status) {
            case 0:
                holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_online));
                holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot));
                break;
            case 1:
                holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot_busy));
                holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_busy));

                break;
            case 2:
                holder.tvOnline.setText(AppContextHolder.getContext().getResources().getString(R.string.str_offline));
                holder.viewLineBg.setBackground(AppContextHolder.getContext().getDrawable(R.drawable.live_dateu_online_dot_offline));

                break;
        }

        // Only the last position becomes active. With five rooms, position 4 gets bindRoom and the
        // view report, while positions 0 to 3 have their overlay hidden.
        if (position == mList.size() - 1) {

            currentBean = dorvolioRoomBean;

            bindRoom(holder, dorvolioRoomBean);

            reportView(dorvolioRoomBean);
        } else {
            setGroupVisibility(holder, View.GONE);
            Logger.logWithTag(TAG, "gruopShowOrGone    GONE    1");
        }

    }

    /**
     * Sets up the active card. It shows the VIP-only icons, moves the shared render view into the
     * card, and prepares video or starts the countdown. It then wires the click handlers and sends
     * the match and anchor reports. The reports are sent even when enabled is false.
     */
    public void bindRoom(@NonNull RoomViewHolder holder, final DorvolioRoomBean dorvolioRoomBean) {
        Logger.logWithTag(TAG, "item headImg " + dorvolioRoomBean.headImg + "  hasVideo " + dorvolioRoomBean.hasVideo + "  videoUrl " + dorvolioRoomBean.videoUrl);
        RegisterBean register;
        // The stored registration and its userInfo are dereferenced directly, so both must be
        // present.
        register = UserStore.getRegister(AppContextHolder.getContext());
        UserInfoBean userInfo = register.userInfo;
        if (userInfo.isVip()) {
            holder.ivSignIn.setVisibility(View.VISIBLE);

            // VIP users see the box icon until they tap it once; that tap stores the flag, so the
            // icon stays hidden afterwards.
            boolean clickIvBox = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.hadClickIvBoxKey, false);

            if (!clickIvBox) {
                holder.ivVip.setVisibility(View.VISIBLE);
            } else {
                holder.ivVip.setVisibility(View.GONE);

            }
        } else {
            holder.ivSignIn.setVisibility(View.GONE);
            holder.ivVip.setVisibility(View.GONE);
        }
        // Drops pending cover-hide or heart-tap runnables from an earlier active card so they
        // cannot act on this one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (enabled) {
            setGroupVisibility(holder, View.VISIBLE);
            Logger.logWithTag(TAG, "gruopShowOrGone    VISIBLE    1");

            currentHolder = holder;
            holder.ivVideoCover.setVisibility(View.VISIBLE);
            holder.ivCamera.setVisibility(View.VISIBLE);


            // Creates the player again if the constructor failed or an earlier error released it.
            if (mVideoPlayer == null) {
                createPlayer();
            }

            View mRenderView = null;
            if (mVideoPlayer != null) {
                mRenderView = mVideoPlayer.getRenderView(AppContextHolder.getContext());

                // A View can have only one parent, so the render view is detached from the
                // previous card before addView; otherwise addView would throw
                // IllegalStateException.
                ViewParent parent = mRenderView.getParent();
                if (parent != null) {
                    ViewGroup p = (ViewGroup) parent;
                    p.removeView(mRenderView);
                }
            }
            // The line starts at full screen width so the countdown shrinks from the full width.
            currentHolder.viewLine.getLayoutParams().width = ScreenUtils.getScreenWidth(AppContextHolder.getContext());
            currentHolder.viewLine.requestLayout();


            if (playVideo) {

                holder.ivVideoCover.setImageResource(R.drawable.iv_video_cover);

                // The render view goes in at index 0 so the card's other children draw above it.
                // startTime marks the prepare so that onStart can hold the cover for two seconds.
                if (mVideoPlayer != null && !TextUtils.isEmpty(dorvolioRoomBean.videoUrl) && mRenderView != null) {
                    holder.mCardView.addView(mRenderView, 0);
                    Logger.logWithTag(TAG, "prepare  " + dorvolioRoomBean.videoUrl);

                    mVideoPlayer.prepare(dorvolioRoomBean.videoUrl);
                    startTime = System.currentTimeMillis();

                }else if (mVideoPlayer == null && !TextUtils.isEmpty(dorvolioRoomBean.videoUrl) && mRenderView != null) {
                    createPlayer();

                    holder.mCardView.addView(mRenderView, 0);
                    Logger.logWithTag(TAG, "prepare  " + dorvolioRoomBean.videoUrl);

                    mVideoPlayer.prepare(dorvolioRoomBean.videoUrl);
                    startTime = System.currentTimeMillis();
                }

                // With a video URL, the countdown and heart wait for onStart or onError. Without
                // one, they start at once below.
                if (!TextUtils.isEmpty(dorvolioRoomBean.videoUrl)) {
                    holder.ivCamera.setVisibility(View.VISIBLE);
                    holder.viewLine.setVisibility(View.VISIBLE);
                    holder.tvVip.setVisibility(View.GONE);

                } else {
                    holder.viewLine.setVisibility(View.VISIBLE);

                    // No video: the ten-second countdown and the heart pulse begin immediately.
                    delayMillis = 10 * 1000;
                    delayFinished = false;
                    animateWidth(currentHolder.viewLine, ScreenUtils.getScreenWidth(AppContextHolder.getContext()), delayMillis);
                    startHeartAnimation(currentHolder);
                    // A non-VIP user on a card without video sees the VIP prompt and the second
                    // camera icon, and tapping the card then opens the VIP screen.
                    if (userInfo != null && userInfo.isVip()) {
                        holder.ivCamera.setVisibility(View.VISIBLE);
                        holder.tvVip.setVisibility(View.GONE);
                    } else {
                        holder.tvVip.setVisibility(View.VISIBLE);
                        holder.ivCamera2.setVisibility(View.VISIBLE);
                        holder.ivCamera.setVisibility(View.GONE);
                    }
                }

            } else {
                // With playVideo off, no player is attached and no countdown is started here.
                holder.tvVip.setVisibility(View.GONE);
                holder.ivCamera.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(dorvolioRoomBean.headImg))
                    ImageLoader.loadImage(holder.ivVideoCover, dorvolioRoomBean.headImg);
            }

            // Listeners are set again on each bind because they capture this room and holder.
            setClickListeners(holder, dorvolioRoomBean);

        } else {
            setGroupVisibility(holder, View.GONE);
            Logger.logWithTag(TAG, "gruopShowOrGone    GONE    2");
        }

        reportMatch(dorvolioRoomBean);

        reportAnchorView(dorvolioRoomBean);

        // For a needGo room shown to a non-VIP user, the VIP screen opens once. The PayFromSource
        // static fields are set right after the launch.
        if (dorvolioRoomBean.needGo && !userInfo.isVip() && !vipPromptShown) {
            vipPromptShown = true;
            ActivityLauncher.startVipActivity();
            PayFromSource.payFrom = "FromNewRoomListAdapter_VediotoPic";
            PayFromSource.robotUid = dorvolioRoomBean.vsId;
            PayFromSource.robotNickName = dorvolioRoomBean.nickName;
        }
    }

    /**
     * Drives the pulse loop; clearing its callbacks stops the loop.
     */
    private Handler animHandler = new Handler();

    // Pulses the heart view and reschedules itself after each run.
    private void startHeartAnimation(final RoomViewHolder holder) {
        // Clears the scheduled next pulse and cancels a running set, so only one loop runs at a
        // time. Each pulse scales from 1.0 to 1.3 and back over 700 ms, and the next pulse is
        // scheduled 700 ms later, so the pulses run back to back.
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
                holder.viewHeart.clearAnimation();
            }
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(holder.viewHeart, "scaleY", new float[]{1.0f, 1.3f, 1.0f});
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(holder.viewHeart, "scaleX", new float[]{1.0f, 1.3f, 1.0f});
        animator2.setInterpolator(new AccelerateInterpolator());
        animator1.setInterpolator(new AccelerateInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        long time = 700;
        animatorSet.setDuration(time);
        animatorSet.start();
        animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHeartAnimation(holder);
            }
        }, time);
    }

    /**
     * Stops only the heart loop; the player and the progress line are left as they are.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sent only for non-VIP users; the result is ignored on success.
     */
    private void reportMatch(DorvolioRoomBean dorvolioRoomBean) {
        RegisterBean register = UserStore.getRegister(AppContextHolder.getContext());
        if (register.userInfo.isVip()) {
            return;
        }
        UserInfoBean userInfo = register.userInfo;

        DorvolioReportMatchAo ao = new DorvolioReportMatchAo();
        ao.hasVideo = dorvolioRoomBean.hasVideo;
        ao.index = dorvolioRoomBean.index;
        ao.userId = userInfo.userId;

        MineApi.reportMatch(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object registerRsp) {

            }
        });

    }

    /**
     * Shows or hides the overlay group, the progress line and both heart views together.
     */
    private void setGroupVisibility(RoomViewHolder holder, int v) {
        holder.groupView.setVisibility(v);
        holder.viewLine.setVisibility(v);
        holder.viewHeart.setVisibility(v);
        holder.viewHeartBg.setVisibility(v);
    }

    private void setClickListeners(@NonNull RoomViewHolder holder, final DorvolioRoomBean dorvolioRoomBean) {
        holder.ivSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dialogs are built on the activity that AppActivityManager reports as
                // current.
                new SignInDialog(AppActivityManager.getInstance().getCurrentActivity()).show();
            }
        });
        holder.ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before notifyDataSetChanged so that the rebind hides the box
                // icon. The full rebind also re-runs bindRoom for the last card, which prepares
                // the video again and repeats its reports.
                PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.hadClickIvBoxKey, true);
                new FreeCallDialog(AppActivityManager.getInstance().getCurrentActivity()).show();
                notifyDataSetChanged();
            }
        });
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRoomSelected(dorvolioRoomBean);
                }
            }
        });

        // A heart tap reports a like, swaps the heart for the tap image and cancels the countdown
        // so it cannot call toLeft. After 1000 ms it hides the image and calls toRight. A rebind
        // or setEnabled within that second clears mHandler and drops the toRight.
        holder.itemView.findViewById(R.id.viewheart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportLike(dorvolioRoomBean);
                holder.itemView.findViewById(R.id.simpleView).setVisibility(View.VISIBLE);
                SimpleDraweeView siv = (SimpleDraweeView) holder.itemView.findViewById(R.id.simpleView);
                ImageLoader.setResourceImage(siv, R.drawable.iv_heart_when_click);
                holder.itemView.findViewById(R.id.viewheart).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.viewheartbg).setVisibility(View.INVISIBLE);
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.itemView.findViewById(R.id.simpleView).setVisibility(View.GONE);
                        fragment.toRight();
                    }
                }, 1000);
            }
        });

        holder.tvVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startVipActivity();
                PayFromSource.payFrom = "FromNewRoomListAdapter_ClickmCardView";
                PayFromSource.robotNickName = dorvolioRoomBean.nickName;
                PayFromSource.robotUid = dorvolioRoomBean.vsId;
            }
        });

        // Opens the VIP screen only while the VIP prompt is visible, that is for a non-VIP user on
        // a card without video.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.tvVip.getVisibility() == View.VISIBLE)
                    ActivityLauncher.startVipActivity();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    // Shrinks the view's width to zero over the given time, then moves on to the next room.
    private void animateWidth(View view, int width, int delayMillis) {
        // Resets the finish flag and cancels any earlier line, so only one countdown runs at a
        // time. ValueAnimator's default interpolator accelerates and then decelerates, so the
        // width does not shrink at a constant rate.
        delayFinished = false;
        view.setVisibility(View.VISIBLE);
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofInt(width, 0).setDuration(delayMillis);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                // Width is applied on every frame, with a layout request so the change is drawn.
                layoutParams.width = (int) animation.getAnimatedValue();
                view.requestLayout();

                // The first frame that yields 0 runs this once; delayFinished keeps later zero
                // frames from repeating it. A cancelled animator never reaches it and so never
                // advances the list.
                if ((int) animation.getAnimatedValue() == 0 && !delayFinished) {
                    reportTimeDelay();
                    view.setVisibility(View.GONE);

                    delayFinished = true;

                    // While hidden, toLeft is skipped but delayFinished stays true, so
                    // onHiddenChanged can advance the list once the fragment is shown with resume
                    // set.
                    if (!hidden)
                        fragment.toLeft();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Records visibility. When the fragment becomes visible again after a countdown finished and
     * resume is true, the list advances then.
     */
    public void onHiddenChanged(boolean hidden, boolean resume) {
        Log.d("RoomListFragment", "onHiddenChanged:" + hidden + "   " + resume);
        this.hidden = hidden;
        if (!hidden) {
            if (delayFinished && resume) {
                fragment.toLeft();
            }
        }
    }

    /**
     * Set when prepare is called; onStart measures the two-second minimum from it.
     */
    private long startTime = 0;

    /**
     * Leaves mVideoPlayer unchanged when there is no current activity, or when it is destroyed or
     * finishing, because the player is initialised with that activity.
     */
    private void createPlayer() {
        if (AppActivityManager.getInstance().getCurrentActivity() == null || AppActivityManager.getInstance().getCurrentActivity().isDestroyed()
                || AppActivityManager.getInstance().getCurrentActivity().isFinishing())
            return;
        mVideoPlayer = new DefaultVideoPlayerFactory().create(0, 0);
        mVideoPlayer.init(AppActivityManager.getInstance().getCurrentActivity());
        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onReady() {
                Logger.logWithTag(TAG, "onReady");
            }

            @Override
            public void onError(int type, String message) {
                Logger.logWithTag(TAG, "onEror  " + message);
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("error", message);
                EventTracker.getInstance().onEvent("Dorvolio_Player_Error", hashMap);
                releasePlayer();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        delayMillis = 10 * 1000;
                        delayFinished = false;
                        animateWidth(currentHolder.viewLine, ScreenUtils.getScreenWidth(AppContextHolder.getContext()), delayMillis);
                        startHeartAnimation(currentHolder);
                    }
                });


            }

            @Override
            public void onStart() {
                Logger.logWithTag(TAG, "onStart");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentHolder != null) {
                            if (System.currentTimeMillis() - startTime > 2000) {
                                currentHolder.ivVideoCover.setVisibility(View.GONE);
                                currentHolder.ivCamera.setVisibility(View.GONE);
                                delayMillis = 10 * 1000;
                                delayFinished = false;
                                animateWidth(currentHolder.viewLine, ScreenUtils.getScreenWidth(AppContextHolder.getContext()), delayMillis);
                                startHeartAnimation(currentHolder);
                            } else {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentHolder.ivVideoCover.setVisibility(View.GONE);
                                        currentHolder.ivCamera.setVisibility(View.GONE);
                                        delayMillis = 10 * 1000;
                                        delayFinished = false;
                                        animateWidth(currentHolder.viewLine, ScreenUtils.getScreenWidth(AppContextHolder.getContext()), delayMillis);
                                        startHeartAnimation(currentHolder);
                                    }
                                }, (2000 - (System.currentTimeMillis() - startTime)));

                            }
                        }
                    }
                });
            }

            @Override
            public void onLoading() {
                Logger.logWithTag(TAG, "onLoadding");
            }

            @Override
            public void onLoaded() {
                Logger.logWithTag(TAG, "onLoaded");
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Pauses only the video; the countdown and heart keep running.
     */
    public void pausePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }

    /**
     * Setting the field to null makes bindRoom create a fresh player on the next bind.
     */
    public void releasePlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    /**
     * Restarts the heart only if a pulse ran before (animatorSet is non-null) and a card is
     * active.
     */
    public void onResume() {
        if (mVideoPlayer != null) {
            mVideoPlayer.resume();
        }
        if (enabled && currentHolder != null && animatorSet != null) {
            startHeartAnimation(currentHolder);
        }
    }

    /**
     * Stops the heart loop; the progress line is not cancelled here.
     */
    public void onStop() {
        if (mVideoPlayer != null) {
            mVideoPlayer.onStop();
        }
        animHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Cancels the countdown so it cannot call toLeft, and clears both handlers. The new flag takes
     * effect on the next bind of the active card.
     */
    public void setEnabled(boolean enabled) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        animHandler.removeCallbacksAndMessages(null);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setRoomActionListener(RoomActionListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host react when the active card's main area is tapped.
     */
    public interface RoomActionListener {

        void onRoomSelected(DorvolioRoomBean dorvolioRoomBean);
    }

    //region report
    private void reportLike(DorvolioRoomBean bean) {

        // Keyed by the room's vsId, whereas reportAnchorView and reportTimeDelay send userId under
        // the same key.
        HashMap<String, String> map = new HashMap<>();
        map.put("anchorid", bean.vsId);
        map.put("anchorname", bean.nickName);

        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_like_click", map);

    }

    private void reportView(DorvolioRoomBean bean) {

        HashMap<String, String> map = new HashMap<>();
        map.put("anchorid", bean.vsId);
        map.put("anchorname", bean.nickName);

        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_view", map);

    }

    private void reportAnchorView(DorvolioRoomBean bean) {

        HashMap<String, String> map = new HashMap<>();
        map.put("anchorid", bean.userId);
        map.put("anchorname", bean.nickName);

        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_anchor_view", map);

    }

    /**
     * Sends the event with an empty map when no active room has been bound yet.
     */
    private void reportTimeDelay() {
        HashMap<String, String> map = new HashMap<>();
        if (currentBean != null) {
            map.put("anchorid", currentBean.userId);
            map.put("anchorname", currentBean.nickName);
        }
        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_home_time_delay", map);

    }
    //endregion

    public class RoomViewHolder extends RecyclerView.ViewHolder {

        public TextView tvOnline;
        public TextView tvName;
        public TextView tvArea;
        public TextView tvContent;
        public ImageView ivAvatar;
        public SimpleDraweeView ivBg;
        public ImageView ivVideoCover;
        public CardView mCardView;
        public View mCardViewBg;
        public ImageView ivSignIn;
        public ImageView ivCamera2;

        public SimpleDraweeView ivCamera;

        public View ivVip;

        public Group groupView;
        public View parentView;
        public View viewLine;
        public View viewHeart;
        public View viewHeartBg;
        public View tvVip;
        public View viewLineBg;

        /**
         * Each view is looked up once per holder, so binds reuse these references; any id missing
         * from the layout leaves its field null.
         */
        public RoomViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvArea = itemView.findViewById(R.id.tv_area);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
            ivBg = itemView.findViewById(R.id.iv_bg);
            ivVideoCover = itemView.findViewById(R.id.iv_video_cover);
            mCardView = itemView.findViewById(R.id.viewCard);
            mCardViewBg = itemView.findViewById(R.id.cardView_bg);

            ivCamera2 = itemView.findViewById(R.id.iv_camera2);
            ivCamera = itemView.findViewById(R.id.iv_camera);
            groupView = itemView.findViewById(R.id.viewGrop);
            parentView = itemView.findViewById(R.id.parent);
            viewLine = itemView.findViewById(R.id.view_line);
            viewHeart = itemView.findViewById(R.id.viewheart);
            tvVip = itemView.findViewById(R.id.tv_vip);
            viewHeartBg = itemView.findViewById(R.id.viewheartbg);

            ivVip = itemView.findViewById(R.id.iv_vip);
            ivSignIn = itemView.findViewById(R.id.iv_sign_in);
            tvOnline = itemView.findViewById(R.id.tv_online);
            viewLineBg = itemView.findViewById(R.id.view_line_bg);
        }
    }
}
