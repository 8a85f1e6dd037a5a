/*
 * Plays a profile's short video segments one after another in a shared player, with one progress
 * bar per segment, and binds the profile's name, price, status and action buttons around it. When
 * a tap or the end of playback runs past either end of the segment list, it asks an outer pager to
 * change page by posting an EventBus event. The fields rootView, llParent, viewList, videoParent,
 * viewWidth, goddessDetail, myPosition and allSize are expected to be set before showUI and
 * createVideoViewThenAdd run. createVideoViewThenAdd loads the segment at playerPosition. The
 * player's onStart then hides the cover, records the view and starts a 100 ms loop that grows the
 * current bar, and onFinish picks the next segment or page. playerPosition is the shared index
 * that the bars, the cover, the taps and the finish handler all read and move.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.binioter.guideview.GuideBuilder;
import com.binioter.guideview.Guide;
import com.dynamicload.framework.util.FrameworkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnoria.live.player.core.PlayerStateListener;
import com.ixnoria.live.player.core.VideoPlayer;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.guide.StatusGuideLayer;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class VideoBaseFragment extends BaseFragment {
    /**
     * Root of the fragment layout. showUI returns at once while it is null, and every click
     * handler and the guide find their views through it.
     */
    protected View rootView;
    /**
     * Container of the segment bars. Its child count bounds the bar index in the polling loop and
     * is passed to setBeforeDone, and it is hidden while playback stalls.
     */
    public LinearLayout llParent;
    /**
     * Index of this page among allSize pages. clickLeft, clickRight and onFinish compare it with 0
     * and allSize - 1 to decide which page number to post.
     */
    public int myPosition;

    /**
     * Main-looper handler that carries the progress loop and the cover-image posts. onFinish
     * clears its whole queue at once.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index of the playing segment in goddessDetail.getSecrets(), also used to index viewList and
     * secretPicBeanList. clickLeft can leave it at -1 when it moves to the previous page.
     */
    protected int playerPosition = 0;
    /**
     * One bar view per segment, in the same order as llParent's children. Each is searched for
     * constraintLayout_line, whose first child is the fill.
     */
    List<View> viewList = new ArrayList<>();
    public String Tag = "VideoBaseFragment";
    /**
     * Full bar width in pixels. While it is 0 every computed fill width is 0, so no bar is
     * resized.
     */
    public int viewWidth;

    /**
     * Optional list indexed like the segments. recordHadSeeVideo2 reads the id at the playing
     * index from it and does nothing while it is null.
     */
    public List<DorvolioSecretPicBean> secretPicBeanList;

    /**
     * The loop created by startListener, kept so that the next call can remove it before posting a
     * new one.
     */
    private Runnable progressRunnable;

    /**
     * Starts a 100 ms polling loop on the main-thread handler that repaints the current bar. Each
     * call replaces any loop already running. removeCallbacksAndMessages(null) in onFinish also
     * stops it, and drops every other runnable queued on this handler.
     */
    protected void startListener() {
        Logger.logWithTag(Tag, "startListener position    " + playerPosition);
        // Finished and upcoming bars are painted first, so only the current bar is left for the
        // loop to grow.
        setBeforeDone(llParent.getChildCount());
        // Without this removal, a second onStart would leave two loops posting and repainting at
        // the same time.
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Returning here without reposting ends the loop for good once the host activity
                // is finishing or destroyed.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }
                // The index is checked against llParent's child count but used on viewList, so
                // both must hold the same number of entries.
                if (mVideoPlayer != null && llParent.getChildCount() > playerPosition && playerPosition >= 0) {

                    //获得子元素
                    final View view = viewList.get(playerPosition).findViewById(R.id.constraintLayout_line);

                    if (view instanceof ConstraintLayout) {
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;

                        final View childView = constraintLayout.getChildAt(0);

                        //获得拖动条的dengyu父元素的某部分占比
                        long currentPosition = mVideoPlayer.getCurrentPosition();


                        // Fill width is the played fraction of the full width. With viewWidth 300,
                        // position 2000 ms and getTime 6000 ms, the width is 300 * 2000 / 6000 =
                        // 100 px. The 1.0f factor keeps the arithmetic in floating point, so the
                        // fraction is not truncated to 0 before scaling.
                        final int width = (int) (viewWidth * 1.0f * currentPosition / mVideoPlayer.getTime());

                        // At the very start the width is 0, and the current bar keeps whatever
                        // params it had, since setBeforeDone skips the current index.
                        if (width != 0) {
                            ConstraintLayout.LayoutParams layout = new ConstraintLayout.LayoutParams(width, ScreenUtils.dpToPx(FrameworkUtil.getContext(), 2));
                            childView.setLayoutParams(layout);
                            childView.setBackgroundResource(R.drawable.shape_white_px60_radis99);
                        }
                        // Called on every tick, even when the width is 0, so a player stuck at
                        // position 0 still counts as stalled.
                        showAnimationProgressBar(currentPosition);
                    }
                }
                // The loop reschedules itself. It runs until startListener replaces it, onFinish
                // clears the handler, or the activity check stops it.
                handler.postDelayed(this, 100);
            }
        };
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Asks the service for a call from this profile's vsId the first time progress passes 0.66.
     * isFirst66 blocks repeats until onStart sets it true again for the next segment.
     */
    private void goLiveActivityafter3s(float progress) {
        if (progress > 0.66 && isFirst66) {
            ServiceLocator.getService(DorvolioService.class).robotACallFromStatusAndSelfCall(goddessDetail.vsId);
            isFirst66 = false;
        }
    }

    /**
     * Paints every bar except the current one. Indices below playerPosition get the full width
     * with the white drawable, and indices above it get the full width with a transparent color.
     * Example with 4 bars and playerPosition 2: bars 0 and 1 show full, bar 3 is cleared, and bar
     * 2 is left to the polling loop. Nothing happens unless size is greater than playerPosition.
     */
    private void setBeforeDone(int size) {
        if (size > playerPosition) {
            for (int i = 0; i < playerPosition; i++) {
                View view = viewList.get(i).findViewById(R.id.constraintLayout_line);
                if (view instanceof ConstraintLayout) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;

                    final View childView = constraintLayout.getChildAt(0);

                    int width = (int) (viewWidth * 1.0f);


                    if (width != 0) {
                        ConstraintLayout.LayoutParams layout = new ConstraintLayout.LayoutParams(width, ScreenUtils.dpToPx(FrameworkUtil.getContext(), 2));
                        childView.setLayoutParams(layout);
                        childView.setBackgroundResource(R.drawable.shape_white_px60_radis99);
                    }
                }
            }
            // Starts just past the current bar. With playerPosition -1, this loop covers every bar
            // from index 0.
            for (int i = playerPosition + 1; i < size; i++) {
                View view = viewList.get(i).findViewById(R.id.constraintLayout_line);
                if (view instanceof ConstraintLayout) {
                    ConstraintLayout constraintLayout = (ConstraintLayout) view;

                    final View childView = constraintLayout.getChildAt(0);

                    int width = (int) (viewWidth * 1.0f);


                    if (width != 0) {
                        ConstraintLayout.LayoutParams layout = new ConstraintLayout.LayoutParams(width, ScreenUtils.dpToPx(FrameworkUtil.getContext(), 2));
                        childView.setLayoutParams(layout);
                        childView.setBackgroundResource(R.color.color_00000000);
                    }
                }
            }
        }
    }

    /**
     * Position read on the previous tick, compared with the next reading to spot a stall.
     */
    long lastCurentPosition;
    /**
     * Count of consecutive ticks with an unchanged position. Any movement resets it to 0.
     */
    public int stopNum;
    /**
     * Animated loading image shown in place of the bars while playback stalls. showUI finds it and
     * starts its animation.
     */
    public SimpleDraweeView simpleDraweeView_video_stop;

    /**
     * Stall detector driven by the 100 ms loop. Nine equal readings in a row, roughly 0.9 s, show
     * the loading image and hide the bars, and the first change of position reverses both. Because
     * lastCurentPosition starts at 0, a player still at 0 counts as stalled from the first tick.
     */
    private void showAnimationProgressBar(long time) {
        if (time == lastCurentPosition) {//时间不动了
            stopNum++;
        } else {
            stopNum = 0;
        }
        if (stopNum >= 9) {
            if (simpleDraweeView_video_stop != null)
                simpleDraweeView_video_stop.setVisibility(View.VISIBLE);
            llParent.setVisibility(View.INVISIBLE);
        } else {
            if (simpleDraweeView_video_stop != null)
                simpleDraweeView_video_stop.setVisibility(View.GONE);
            llParent.setVisibility(View.VISIBLE);
        }
        lastCurentPosition = time;
    }

    /**
     * 主要显示UI
     */
    protected void showUI() {
        // Both guards leave the screen unbound, including the click handlers set in clickView,
        // until rootView and goddessDetail exist.
        if (rootView == null) {
            return;
        }
        if (goddessDetail == null) {
            return;
        }
        // The current segment's cover stays visible until the player's onStart hides it. clickLeft
        // and clickRight ignore taps while it is shown.
        rootView.findViewById(R.id.iv_big_image).setVisibility(View.VISIBLE);
        iv_big_image = rootView.findViewById(R.id.iv_big_image);
        if ((goddessDetail != null && goddessDetail.getSecrets() != null && goddessDetail.getSecrets().size() > playerPosition) && playerPosition >= 0) {
            iv_big_image.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
        }
        ImageView iv_head = rootView.findViewById(R.id.iv_head);
        ImageLoader.loadImage(iv_head, goddessDetail.getCover());
        TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        TextView tv_age = (TextView) rootView.findViewById(R.id.tv_age);
        tv_name.setText(goddessDetail.getNickName());
        tv_age.setText(", " + goddessDetail.getAge());
        TextView tv_link_price = rootView.findViewById(R.id.tv_link_price);

        tv_link_price.setText(String.valueOf(goddessDetail.getPrice()));
        // Price, bean icon and per-minute label are shown only to VIP users, though the price text
        // is set for everyone.
        if (UserStore.isVip()) {
            rootView.findViewById(R.id.tv_link_price).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_bean).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_link_min).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tv_link_price).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_bean).setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_link_min).setVisibility(View.GONE);
        }

        simpleDraweeView_video_stop = (SimpleDraweeView) rootView.findViewById(R.id.simpleView_video_stop);
        ImageLoader.setResourceImageAutoPlay(R.drawable.iv_video_load, simpleDraweeView_video_stop);


        rootView.findViewById(R.id.iv_sayhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an anchor user, a tap on a profile whose role is 3 does nothing.
                if (UserStore.isAnchor()) {
                    if (goddessDetail.role == 3) {
                        return;
                    }
                }
                getActivity().finish();

                ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getCover());

                ServiceLocator.getService(IRongIMService.class).startConversation(getActivity(), goddessDetail.vsId, goddessDetail.getNickName());
            }
        });

        //从主播列表进入且满足条件时 显示免费卡通话
        if (TextUtils.equals(UserSessionState.pendingRequestId, "AnchorTopAdapter") ||
                TextUtils.equals(UserSessionState.pendingRequestId, "AnchorPopularAdapter") ||
                TextUtils.equals(UserSessionState.pendingRequestId, "AnchorStarFragment")) {
            // The free-card button replaces the call button only when the price does not exceed
            // the service's free-card price and at least one link card remains. INVISIBLE keeps
            // the call button's space in the layout.
            if (goddessDetail.getPrice() <= ServiceLocator.getService(DorvolioService.class).getFreecardlinkPrice() && UserSessionState.linkCardNum > 0) {
                rootView.findViewById(R.id.cl_freecard_call).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cl_call_me).setVisibility(View.INVISIBLE);
                // The flag decides whether the guide layer includes the free-card view.
                showStatusGuideView(true);
            } else {
                showStatusGuideView(false);
            }
        } else {
            showStatusGuideView(false);
        }

        // showOnlineStatus throws when no status is stored for vsId or the value is not a number,
        // since Integer.parseInt rejects both. The catch lets the click handlers still be bound.
        try {
            showOnlineStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        clickView();
    }

    /**
     * Reads the profile's status code from UserSessionState.extraParams by vsId. Codes 0 and 4 use
     * the online dot, 1 the busy dot and 2 the offline dot. Any other code leaves the text and dot
     * as they were.
     */
    private void showOnlineStatus() {
        int status = Integer.parseInt(UserSessionState.extraParams.get(goddessDetail.vsId));
        TextView tv_online = rootView.findViewById(R.id.tv_online);
        View view_dot_online = rootView.findViewById(R.id.view_dot_online);
        // 根据状态展示在线状态
        switch (status) {
            case 0:
                tv_online.setText(mContext.getResources().getString(R.string.str_online));
                view_dot_online.setBackgroundResource(R.drawable.live_dateu_online_dot);
                break;
            case 1:
                tv_online.setText(mContext.getResources().getString(R.string.str_busy));
                view_dot_online.setBackgroundResource(R.drawable.live_dateu_online_dot_busy);
                break;
            case 2:
                tv_online.setText(mContext.getResources().getString(R.string.str_offline));
                view_dot_online.setBackgroundResource(R.drawable.live_dateu_online_dot_off);
                break;
            case 4:
                tv_online.setText(mContext.getResources().getString(R.string.str_live));
                view_dot_online.setBackgroundResource(R.drawable.live_dateu_online_dot);
                break;
        }
    }

    /**
     * 给UI控件设置点击事件
     */
    private void clickView() {
        // Both call buttons share this one listener, so the free-card and the regular button start
        // the same call flow.
        View.OnClickListener listenerCallMe = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goLiveActivity();
            }
        };
        rootView.findViewById(R.id.cl_freecard_call).setOnClickListener(listenerCallMe);
        rootView.findViewById(R.id.cl_call_me).setOnClickListener(listenerCallMe);

        rootView.findViewById(R.id.iv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.getService(DorvolioService.class).goReportActivity(goddessDetail.vsId, goddessDetail.getUserId());
            }
        });
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        rootView.findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeft();
            }
        });
        rootView.findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRight();
            }
        });
        // Finishes the activity, then opens the profile page, passing this subclass's simple name
        // as the source.
        rootView.findViewById(R.id.view_top_left_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

                ActivityLauncher.startPersonalActivity(getActivity(), goddessDetail.getUserId(), false, goddessDetail.appId, VideoBaseFragment.this.getClass().getSimpleName());
            }
        });

    }

    /**
     * Shows a one-time guide that highlights view_guide_point, 100 ms after the call. The runnable
     * exits unless the user is VIP and the preference flag is still false.
     */
    public void showStatusGuideView(boolean isShowFreeCardView) {
        //状态指引
        final View anchor = rootView.findViewById(R.id.view_guide_point);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!UserStore.isVip()) {
                    return;
                }
                if (PrefUtils.getBoolean(FrameworkUtil.getContext(), PreferenceKeys.showStatusGuideViewKey, false)) {
                    return;
                }
                GuideBuilder builder = new GuideBuilder();
                builder.setTargetView(anchor)
                        .setAlpha(150).setHighTargetCorner(0)
                        .setHighTargetPadding(0);
                builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onShown() {
                    }
                });
                final StatusGuideLayer statusGuideLayer = new StatusGuideLayer(isShowFreeCardView);
                builder.addComponent(statusGuideLayer);
                final Guide guideController = builder.createGuide();
                statusGuideLayer.setClickCallback(new StatusGuideLayer.StatusClickCallback() {
                    @Override
                    public void onClick() {
                        guideController.dismiss();
                    }
                });
                // The flag is stored before show, so the guide is not offered again even if this
                // showing does not appear.
                PrefUtils.putBoolean(FrameworkUtil.getContext(), PreferenceKeys.showStatusGuideViewKey, true);
                guideController.show(getActivity());
            }
        }, 100);
    }

    /**
     * Set in onStart. onFinish reports the seconds elapsed since then.
     */
    long startTime; //开始播放视频时间

    /**
     * 点击call发起视频聊天
     */
    private void goLiveActivity() {
        // Same rule as the chat button: an anchor user cannot call a profile whose role is 3.
        if (UserStore.isAnchor()) {
            if (goddessDetail.role == 3) {
                return;
            }
        }
        getActivity().finish();

        // The pending source label becomes the current label first, and the free-card check below
        // reads the copied value.
        UserSessionState.currentLabel = UserSessionState.pendingRequestId;
        // Only for the three anchor-list sources does the service receive the price, cast to int,
        // as the free-card value.
        if (TextUtils.equals(UserSessionState.currentLabel, "AnchorTopAdapter") ||
                TextUtils.equals(UserSessionState.currentLabel, "AnchorPopularAdapter") ||
                TextUtils.equals(UserSessionState.currentLabel, "AnchorStarFragment")) {
            //首次免费
            ServiceLocator.getService(DorvolioService.class).setUserFreeCard((int) goddessDetail.getPrice());
        }

        ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(goddessDetail.vsId, goddessDetail.getNickName(), goddessDetail.getCover());

        ServiceLocator.getService(IArgoraService.class).goLiveActivity(getActivity(), goddessDetail.vsId, "FromMySelfCall");
    }

    //点击上个视频
    private void clickLeft() {
        // The cover is visible from the moment a segment is requested until its onStart, so taps
        // during loading are dropped.
        if (rootView.findViewById(R.id.iv_big_image).getVisibility() == View.VISIBLE) { //等待刷新
            return;
        }
        // The first segment of the first page has nothing before it.
        if (playerPosition == 0 && myPosition == 0) {
            return;
        }
        playerPosition--;

        if (playerPosition < -1) {
            return;
        }
        // Stepping back from segment 0 leaves playerPosition at -1 and asks the pager for page
        // myPosition - 1. For example, on page 2 this posts pos 1. A single-page feed returns with
        // -1 stored.
        if (playerPosition <= -1) {//向上翻页
            if (myPosition == 0) {
                return;
            }
            if (allSize == 1) {
                return;
            }
            EventBusBaseData data = new EventBusBaseData();
            data.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("pos", String.valueOf(myPosition - 1));
            data.map = mapData;
            EventBus.getDefault().post(data);
        } else {
            // Otherwise the previous segment's cover is shown and its video is loaded into the
            // shared player.
            if ((playerPosition >= 0) && (playerPosition < goddessDetail.getSecrets().size())) {
                if (iv_big_image != null) {
                    iv_big_image.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
                }
                createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
            }
        }
    }

    /**
     * Cover image for the current segment, found in showUI. It stays null until then, so segment
     * changes before showUI skip the cover.
     */
    public ImageView iv_big_image;

    /**
     * Number of pages in the pager, 1 by default. While it is 1, no page-change event is posted.
     */
    public int allSize = 1;

    //点击下个视频
    private void clickRight() {
        if (rootView.findViewById(R.id.iv_big_image).getVisibility() == View.VISIBLE) { //等待刷新
            return;
        }
        // Incremented before the null check, so the returns below keep the new value, except on a
        // single page.
        playerPosition++;
        if (goddessDetail == null || goddessDetail.getSecrets() == null) {
            return;
        }
        // Exactly one past the last segment moves to another page, and more than one past does
        // nothing. Example with 3 segments on page 1 of 4: playerPosition 2 becomes 3, myPosition
        // is not 3, so pos 2 is posted.
        if ((playerPosition >= goddessDetail.getSecrets().size())) {
            if (playerPosition > goddessDetail.getSecrets().size()) {
                return;
            }
            // On the last page the feed wraps to page 0. A single page instead undoes the
            // increment and stays on its last segment.
            if (myPosition == allSize - 1) {
                if (allSize == 1) {
                    playerPosition--;
                    return;
                }
                EventBusBaseData data = new EventBusBaseData();
                data.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
                HashMap<String, String> mapData = new HashMap<>();
                mapData.put("pos", "0");
                data.map = mapData;
                EventBus.getDefault().post(data);
            } else {
                if (allSize == 1) {
                    return;
                }
                EventBusBaseData data = new EventBusBaseData();
                data.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
                HashMap<String, String> mapData = new HashMap<>();
                mapData.put("pos", String.valueOf(myPosition + 1));
                data.map = mapData;
                EventBus.getDefault().post(data);
            }
        } else if ((playerPosition >= 0) && (playerPosition < goddessDetail.getSecrets().size())) {
            if (iv_big_image != null) {
                iv_big_image.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
            }
            createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
        }
    }

    /**
     * Container that receives the player's render view. createVideoViewThenAdd does nothing while
     * it is null.
     */
    protected ViewGroup videoParent;

    /**
     * Reuses the player held by DorvolioService. The render view is removed from any old parent
     * because a View can have only one parent. It is inserted at index 0 so it sits behind the
     * overlays. With an empty url the player is stopped and nothing is prepared.
     */
    protected void createVideoViewThenAdd(String playerUrl) {
        if (videoParent == null) {
            return;
        }
        if (mVideoPlayer == null) {
            mVideoPlayer = (VideoPlayer) ServiceLocator.getService(DorvolioService.class).getIjkPlayer();
        }

        // The state listener is registered on each call, before the render view is attached and
        // the URL is prepared.
        createPlayer();

        View playerView = mVideoPlayer.getRenderView(getContext());
        ViewParent parent = playerView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(playerView);
        }

        videoParent.addView(playerView, 0);

        // Stops whatever the shared player was playing before the new URL is prepared.
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        // The listener's onStart and onFinish read prepareTime and playUrl to report load time and
        // the URL.
        prepareTime = System.currentTimeMillis();
        this.playUrl = playerUrl;
        if (!TextUtils.isEmpty(playerUrl)) {
            mVideoPlayer.prepare(playerUrl);
        }
        Logger.logWithTag(Tag, "playerUrl  " + playerUrl + " 名字 " + goddessDetail.getNickName());
        Logger.logWithTag(Tag, "createVideoViewThenAdd position  " + playerPosition + "  ");
    }

    /**
     * Player taken from DorvolioService on first use and kept for later segments.
     */
    protected VideoPlayer mVideoPlayer;
    /**
     * Checked in onFinish. While false, a finished segment is only logged and playback does not
     * advance.
     */
    boolean isVisible;

    /**
     * Registers the listener that ties playback to the screen. onStart and onFinish drive the
     * bars, cover, records and auto-advance, and the other callbacks do nothing.
     */
    private void createPlayer() {
        mVideoPlayer.registerStateListener(new PlayerStateListener() {
            @Override
            public void onStart() {
                startTime = System.currentTimeMillis();
                HashMap<String, String> map = new HashMap<>();
                // Load time in whole seconds, truncated: 2500 ms gives 2.
                map.put("prepareTime", String.valueOf((System.currentTimeMillis() - prepareTime) / 1000));
                map.put("playUrl", playUrl);
                map.put("StatusFrom", UserSessionState.pendingRequestId);
                EventTracker.getInstance().logEvent("Dorvolio_status_play_success", map);
                recordHadSeeVideo();
                recordHadSeeVideo2(playerPosition);
                // The cover is hidden through the main handler, so the view change runs on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (iv_big_image != null)
                            iv_big_image.setVisibility(View.GONE);
                    }
                });
                // Re-arms the one-time 0.66 trigger and restarts the progress loop for the new
                // segment.
                isFirst66 = true;
                startListener();
                Logger.logWithTag(Tag, "startplayer  " + goddessDetail.getNickName() + " playerPositin " + playerPosition);
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onLoaded() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onFinish() {
                HashMap<String, String> map = new HashMap<>();
                map.put("prepareTime", String.valueOf((System.currentTimeMillis() - prepareTime) / 1000));
                map.put("playUrl", playUrl);
                map.put("StatusFrom", UserSessionState.pendingRequestId);
                map.put("allTime", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
                EventTracker.getInstance().logEvent("Dorvolio_status_play_Finish", map);
                // The finish event is logged even when the fragment is not visible; only the
                // advance is skipped.
                if (!isVisible) {
                    return;
                }
                // Clearing the whole queue stops the progress loop and any cover post still
                // pending.
                handler.removeCallbacksAndMessages(null);
                // On the last segment of this page, a single-page feed restarts its own segment 0,
                // the last of several pages wraps to page 0, and any other page goes to myPosition
                // + 1.
                if (goddessDetail != null && goddessDetail.getSecrets() != null && goddessDetail.getSecrets().size() == (playerPosition + 1)) {
                    if (myPosition == allSize - 1) {
                        if (allSize == 1) {
                            playerPosition = 0;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (iv_big_image != null) {
                                        iv_big_image.setVisibility(View.VISIBLE);
                                        // playerPosition is read when this post runs, not when it
                                        // is queued.
                                        ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
                                    }
                                }
                            });
                            createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
                            return;
                        }
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
                        HashMap<String, String> mapData = new HashMap<>();
                        mapData.put("pos", "0");
                        data.map = mapData;
                        EventBus.getDefault().post(data);
                    } else {
                        if (allSize == 1) {
                            return;
                        }
                        EventBusBaseData data = new EventBusBaseData();
                        data.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
                        HashMap<String, String> mapData = new HashMap<>();
                        mapData.put("pos", String.valueOf(myPosition + 1));
                        data.map = mapData;
                        EventBus.getDefault().post(data);
                    }
                } else {
                    // When this is not the last segment, the index moves ahead by one, with 0 as
                    // the fallback when it leaves the list. Example with 3 segments: 0 becomes 1,
                    // and that segment's cover and video are loaded.
                    playerPosition++;
                    if (playerPosition >= goddessDetail.getSecrets().size()) {
                        playerPosition = 0;
                    } else if (playerPosition <= -1) {
                        playerPosition = 0;
                    }
                    if (playerPosition >= 0 && playerPosition < goddessDetail.getSecrets().size()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (iv_big_image != null) {
                                    iv_big_image.setVisibility(View.VISIBLE);
                                    ImageLoader.loadImageWithPlaceholder(iv_big_image, goddessDetail.getSecrets().get(playerPosition).url, R.drawable.iv_common_default_video);
                                }
                            }
                        });
                        createVideoViewThenAdd(goddessDetail.getSecrets().get(playerPosition).videoAddress);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }

    /**
     * Time in ms when the current URL was handed to prepare.
     */
    long prepareTime;
    String playUrl = "";

    public DorvolioGoddessDetail goddessDetail;

    /**
     * True while the 0.66 trigger in goLiveActivityafter3s has not yet fired for the current
     * segment.
     */
    boolean isFirst66 = true;


    /**
     * 记录观看过视频
     */
    private void recordHadSeeVideo() {
        // Watched user ids are kept as a JSON array of strings under one preference key. An empty
        // value starts a new list.
        String s = PrefUtils.getString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoStateKey, "");
        if (TextUtils.isEmpty(s)) {
            List<String> strings = new ArrayList<>();
            strings.add(goddessDetail.getUserId());
            PrefUtils.putString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoStateKey, new Gson().toJson(strings));
        } else {
            List<String> strings = new Gson().fromJson(s, new TypeToken<ArrayList<String>>() {
            }.getType());

            // Ids already present are not added twice, and the preference is rewritten only when
            // the list changes.
            if (!strings.contains(goddessDetail.getUserId())) {
                strings.add(goddessDetail.getUserId());
                PrefUtils.putString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoStateKey, new Gson().toJson(strings));
            }
        }
        // The clickVideo event is posted on every start, even when the id was already recorded.
        EventBusBaseData data = new EventBusBaseData();
        data.KEY = EventBusBaseData.clickVideo;
        EventBus.getDefault().post(data);
    }

    /**
     * 记录观看过视频
     */
    private void recordHadSeeVideo2(int pos) {
        // Same bookkeeping, keyed by the segment's id from secretPicBeanList and stored under a
        // separate key. Positions outside the list are ignored, and no event is posted.
        if (secretPicBeanList == null) {
            return;
        }
        if (pos >= 0 && pos < secretPicBeanList.size()) {
            String id = secretPicBeanList.get(pos).id;
            String s = PrefUtils.getString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoState2Key, "");
            if (TextUtils.isEmpty(s)) {
                List<String> strings = new ArrayList<>();
                strings.add(id);
                PrefUtils.putString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoState2Key, new Gson().toJson(strings));
            } else {
                List<String> strings = new Gson().fromJson(s, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (!strings.contains(id)) {
                    strings.add(id);
                    PrefUtils.putString(FrameworkUtil.getContext(), PreferenceKeys.hadClickVideoState2Key, new Gson().toJson(strings));
                }
            }
        }
    }

    /**
     * Runs on the main thread. data.KEY must be non-null, because the first comparison calls
     * equals on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPostEvent(EventBusBaseData data) {
        if (data.KEY.equals(EventBusBaseData.anchorStatusUpdate)) {
            if (goddessDetail != null) {
                String userId = data.map.get("userId");
                String status = data.map.get("status");
                String id = data.map.get("id");
                // The status is stored under the event's id whenever goddessDetail exists, even
                // for other users. showOnlineStatus reads by vsId, so the text changes only if
                // that id equals vsId.
                UserSessionState.extraParams.put(id, status);
                if (TextUtils.equals(userId, goddessDetail.getUserId())) {
                    try {
                        // A status that is not a number is dropped here, leaving the shown status
                        // unchanged.
                        int ss = Integer.parseInt(status);
                        goddessDetail.setStatus(ss);
                        showOnlineStatus();
                    } catch (Exception e) {

                    }
                }
            }
        } else if (TextUtils.equals(data.KEY, EventBusBaseData.ReprotEvent)) {
            // A report event closes the whole activity.
            getActivity().finish();
        }
    }


}
