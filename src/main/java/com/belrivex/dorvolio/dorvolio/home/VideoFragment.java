/*
 * Shows one page of a vertical video pager, built from a JSON list entry in the arguments. It
 * looks up that user's profile in the static `VideoViewPagerActivity.goddessDetails` cache, or
 * fetches it through `MineApi` and caches the result. With clips, it builds one progress bar per
 * clip and plays the clip at `playerPosition`. Without clips, it either posts an EventBus request
 * to move to the next page or, when this is the only page, opens the user's profile and finishes
 * the activity. `afterInject` and `setUserVisibleHint` can each be the first to parse the
 * arguments, and only a visible page loads.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dynamicload.framework.core.AppContextHolder;
import com.google.gson.Gson;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoFragment extends VideoBaseFragment {

    /**
     * Parsed from the "myItem" argument; it supplies the `userId` and `appId` used for the profile
     * lookup.
     */
    public QueryStatusListBean roomBean;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Logger.logWithTag(Tag, "onCreate position  " + myPosition + "   setUserVisibleHint  " + isVisible);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void afterInject(View rootView) {
        super.afterInject(rootView);
        this.rootView = rootView;
        videoParent = rootView.findViewById(R.id.parent);
        String user = getArguments().getString("myItem");
        // `getInt` defaults mean a missing position is 0 and a missing `allSize` is 0.
        myPosition = getArguments().getInt("myPosition", 0);
        allSize = getArguments().getInt("allSize");
        roomBean = JsonUtils.fromJson(user, QueryStatusListBean.class);
        Logger.logWithTag(Tag, "afterInject position  " + myPosition + "   setUserVisibleHint  " + isVisible);
        if (isVisible) {
            // Only the page on screen requests data or starts playback.
            getAnleInfo(roomBean.userId, roomBean.appId);
        }
    }

    private void getAnleInfo(String userId, String appId) {
        Logger.logWithTag(Tag, "  1111111111");
        // A cache hit avoids a request. The map is static, so profiles fetched by any page are
        // reused by the others.
        if (VideoViewPagerActivity.goddessDetails.containsKey(userId)) {
            goddessDetail = VideoViewPagerActivity.goddessDetails.get(userId);
            playVideoAndShowUI(goddessDetail);
        } else {
            DorvolioEditAo dorvolioEditAo = new DorvolioEditAo();
            dorvolioEditAo.userId = userId;
            dorvolioEditAo.appId = appId;
            dorvolioEditAo.consumerAppId = AppConfig.getAppId();
            // The logged-in user's id and token are sent with the request.
            dorvolioEditAo.consumerUserId = UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;
            dorvolioEditAo.token = UserStore.getRegister(AppContextHolder.getContext()).token;
            MineApi.getGoddessDetail(dorvolioEditAo, new RetrofitCallback<DorvolioGoddessDetail>() {

                @Override
                public void onSuccess(DorvolioGoddessDetail dorvolioGoddessDetail) {
                    // The response can arrive after the user has left or swiped to another page.
                    // UI work, skipping and finish() are skipped then.
                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing() || !isVisible) {
                        return;
                    }
                    if (dorvolioGoddessDetail != null) {
                        // An empty clip list is still cached. On a later visit the cache path
                        // calls `playVideoAndShowUI`, which returns without posting a skip unless
                        // `allSize` is 1.
                        if (dorvolioGoddessDetail.getSecrets()==null||dorvolioGoddessDetail.getSecrets().size()<=0){
                            goddessDetail = dorvolioGoddessDetail;
                            VideoViewPagerActivity.goddessDetails.put(dorvolioGoddessDetail.getUserId(), dorvolioGoddessDetail);
                            showUI();
                            // Only page and nothing to play: open the profile instead
                            if (allSize == 1) {
                                ActivityLauncher.startPersonalActivity(AppActivityManager.getInstance().getCurrentActivity(), goddessDetail.getUserId(), false, goddessDetail.appId, "VideoFragment");
                                getActivity().finish();
                                return;
                            }
                            EventBusBaseData eventBusBaseData = new EventBusBaseData();
                            eventBusBaseData.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
                            HashMap<String, String> data = new HashMap<>();
                            // Asks the pager for the following page, e.g. position 4 posts "5".
                            data.put("pos", myPosition + 1 + "");
                            eventBusBaseData.map = data;
                            EventBus.getDefault().post(eventBusBaseData);
                        }else{
                            // The cache is keyed by the user id in the response, not by the
                            // requested one.
                            VideoViewPagerActivity.goddessDetails.put(dorvolioGoddessDetail.getUserId(), dorvolioGoddessDetail);
                            playVideoAndShowUI(dorvolioGoddessDetail);
                        }

                    }
                }
            });
        }
    }

    /**
     * Builds the per-clip progress bars and starts the clip at `playerPosition`; it also stores
     * the detail as the current `goddessDetail`.
     */
    private void playVideoAndShowUI(DorvolioGoddessDetail dorvolioGoddessDetail) {
        // `setUserVisibleHint` can call this before the view exists; then nothing is built.
        if (rootView == null) {
            return;
        }
        goddessDetail = dorvolioGoddessDetail;
        ArrayList<DorvolioSecretPicBean> secrets = goddessDetail.getSecrets();
        // On the cache path an empty profile lands here. With one page it opens the profile; with
        // several it does nothing.
        if (secrets == null || secrets.size() == 0) {
            if (allSize == 1) {
                ActivityLauncher.startPersonalActivity(AppActivityManager.getInstance().getCurrentActivity(), goddessDetail.getUserId(), false, goddessDetail.appId, "VideoFragment");
                getActivity().finish();
                return;
            }
            return;
        }
        Logger.logWithTag(Tag, new Gson().toJson(secrets));
        llParent = rootView.findViewById(R.id.ll_parent);
        llParent.removeAllViews();
        viewList.clear();
        // Same split as a row of bars: screen width minus 32dp, minus 4dp per gap, divided by the
        // clip count. At density 3 with 2 clips on a 1080px screen: (1080 - 96 - 12) / 2 = 486px.
        viewWidth = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - ScreenUtils.dpToPx(AppContextHolder.getContext(), 32) - (ScreenUtils.dpToPx(AppContextHolder.getContext(), 4) * (secrets.size() - 1))) / (secrets.size());
        for (int i = 0; i < secrets.size(); i++) {
            View bottomView = View.inflate(getContext(), R.layout.layout_video_progress, null);
            // Only bars after the first get the 4dp left margin, matching the gaps subtracted from
            // the width.
            if (i == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2));
                bottomView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, ScreenUtils.dpToPx(AppContextHolder.getContext(), 2));
                params.leftMargin = ScreenUtils.dpToPx(AppContextHolder.getContext(), 4);
                bottomView.setLayoutParams(params);
            }
            llParent.addView(bottomView);
            viewList.add(bottomView);
        }

        // A `playerPosition` left over from a longer list is reset to the first clip.
        if (secrets.size() <= playerPosition) {
            playerPosition = 0;
        }

        if (playerPosition >= 0 && playerPosition < secrets.size()) {
            // The clip's image URL is loaded into the big image view before the video view is
            // created.
            if (iv_big_image != null) {
                iv_big_image.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iv_big_image, secrets.get(playerPosition).url);
            }
            createVideoViewThenAdd(secrets.get(playerPosition).videoAddress);
        }
        showUI();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
            // Leaving the page resets it to the first clip and removes queued handler work, so a
            // revisit starts fresh.
            playerPosition = 0;
            handler.removeCallbacksAndMessages(null);
        }
        if (isVisible) {
            // A null `roomBean` means `afterInject` has not run yet, so the arguments are parsed
            // here before loading.
            if (roomBean == null) {
                String user = getArguments().getString("myItem");
                myPosition = getArguments().getInt("myPosition", 0);
                allSize = getArguments().getInt("allSize");
                roomBean = JsonUtils.fromJson(user, QueryStatusListBean.class);
                getAnleInfo(roomBean.userId, roomBean.appId);
            } else {
                getAnleInfo(roomBean.userId, roomBean.appId);
            }
        }
        Logger.logWithTag(Tag, "setUserVisibleHint position  " + myPosition + "   setUserVisibleHint  " + isVisible + " playPosition  " + playerPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes queued handler messages so none run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
