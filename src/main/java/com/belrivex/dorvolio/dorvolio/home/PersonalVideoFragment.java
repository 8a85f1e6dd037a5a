/*
 * Shows one page of a vertical video pager for a single profile's clips, with the clip list and
 * profile passed in as fragment arguments. `afterInject` and `setUserVisibleHint` both parse those
 * arguments into the shared base-class state (`secretPicBeanList`, `goddessDetail`, `id`),
 * whichever runs first. When the page is visible, `getAnleInfo` either builds the progress bars
 * and plays the chosen clip, or posts an EventBus message asking the pager to move to the next
 * page. When no user JSON is passed, the profile is built from the locally stored registered user.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dynamicload.framework.core.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalVideoFragment extends VideoBaseFragment {

    /**
     * Clip id to start on; `playVideoAndShowUI` compares it with each clip's `id` and starts at
     * the matching index.
     */
    public String id="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration is paired with the unregister in `onDestroy`.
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
        // `getArguments()` must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        String user = getArguments().getString("userinfo");
        String datalist = getArguments().getString("datalist");
        id = getArguments().getString("id");
        Type listType = new TypeToken<ArrayList<DorvolioSecretPicBean>>() {
        }.getType();
        // A null `datalist` leaves the list null, which `getAnleInfo` treats the same as an empty
        // list.
        secretPicBeanList = new Gson().fromJson(datalist, listType);
        if (TextUtils.isEmpty(user)) {
            // No user passed in: show the logged-in user's own profile
            UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
            goddessDetail = new DorvolioGoddessDetail();
            goddessDetail.setUserId(userInfoBean.userId);
            goddessDetail.setDescription(userInfoBean.extendInfo);
            goddessDetail.setNickName(userInfoBean.nickname);
            // `Integer.parseInt` throws `NumberFormatException` if the stored age is not a plain
            // integer string.
            goddessDetail.setAge(Integer.parseInt(userInfoBean.getAge()));
            goddessDetail.setGender(userInfoBean.sex);
            goddessDetail.setCover(userInfoBean.headImg);
            goddessDetail.grade = userInfoBean.level;
            goddessDetail.vsId = userInfoBean.id + "";
        } else {
            goddessDetail = JsonUtils.fromJson(user, DorvolioGoddessDetail.class);
        }
        Logger.logWithTag(Tag, "afterInject position  " + myPosition + "   setUserVisibleHint  " + isVisible);
        // Loading waits for visibility so that only the page on screen starts a video; otherwise
        // `setUserVisibleHint` triggers it later.
        if (isVisible) {
            getAnleInfo();
        }
    }

    /**
     * Chooses between playing this page's clips and skipping past an empty page, based only on
     * `secretPicBeanList`.
     */
    private void getAnleInfo() {
        if (secretPicBeanList != null && secretPicBeanList.size() > 0) {
            playVideoAndShowUI();
        } else {
            showUI();
            // With a single page there is nowhere to skip to, so the page stays put after
            // `showUI`.
            if (allSize==1){
                return;
            }
            // Nothing to play here: ask the pager to move on to the next page
            EventBusBaseData eventBusBaseData = new EventBusBaseData();
            eventBusBaseData.KEY = EventBusBaseData.videoPlayerSetCurrentItem;
            HashMap<String, String> data = new HashMap<>();
            // The target is the next index as a string, e.g. page 2 posts "3".
            data.put("pos", myPosition + 1 + "");
            eventBusBaseData.map = data;
            EventBus.getDefault().post(eventBusBaseData);
        }
    }


    private void playVideoAndShowUI() {
        // `setUserVisibleHint` can run before the view exists, in which case nothing is built
        // here.
        if (rootView == null) {
            return;
        }
        List<DorvolioSecretPicBean> secrets = secretPicBeanList;
        if (secrets == null || secrets.size() == 0) {
            return;
        }
        llParent = rootView.findViewById(R.id.ll_parent);
        llParent.removeAllViews();
        viewList.clear();
        // Splits the screen width, minus 32dp of padding and a 4dp gap between bars, evenly.
        // Example at density 3 with 3 clips on a 1080px screen: (1080 - 96 - 2*12) / 3 = 320px per
        // bar. Integer division drops any remainder.
        viewWidth = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - ScreenUtils.dpToPx(AppContextHolder.getContext(), 32) - (ScreenUtils.dpToPx(AppContextHolder.getContext(), 4) * (secrets.size() - 1))) / (secrets.size());
        for (int i = 0; i < secrets.size(); i++) {
            View bottomView = View.inflate(getContext(), R.layout.layout_video_progress, null);
            // Only bars after the first get a 4dp left margin, matching the gaps subtracted in the
            // width formula.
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

        // Resets a stale index left over from a longer list, so the range check below can pass.
        if (secrets.size() <= playerPosition) {
            playerPosition = 0;
        }
        // Start at the clip whose id was passed in, if any
        for (int i = 0; i < secretPicBeanList.size(); i++) {
            if (secretPicBeanList.get(i).id.equals(id)) {
                playerPosition = i;
            }
        }
        if (playerPosition >= 0 && playerPosition < secrets.size()) {
            createVideoViewThenAdd(secrets.get(playerPosition).videoAddress);
            if (iv_big_image != null) {
                iv_big_image.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iv_big_image, secrets.get(playerPosition).url);
            }
        }
        showUI();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the hint after `super`, so `isVisible` mirrors the framework's stored value.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
            // Leaving the page resets it to its first clip and drops pending handler messages, so
            // nothing queued fires while hidden.
            playerPosition = 0;
            handler.removeCallbacksAndMessages(null);
        }
        if (isVisible) {
            // A null `goddessDetail` means `afterInject` has not run yet, so the arguments are
            // parsed here instead.
            if (goddessDetail == null) {
                String user = getArguments().getString("userinfo");
                String datalist = getArguments().getString("datalist");
                id = getArguments().getString("id");
                Type listType = new TypeToken<ArrayList<DorvolioSecretPicBean>>() {
                }.getType();
                secretPicBeanList = new Gson().fromJson(datalist, listType);
                if (TextUtils.isEmpty(user)) {
                    UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
                    goddessDetail = new DorvolioGoddessDetail();
                    List<String> strings = new ArrayList<>();
                    strings.add(userInfoBean.headImg);
                    goddessDetail.setUserId(userInfoBean.userId);
                    goddessDetail.setDescription(userInfoBean.extendInfo);
                    goddessDetail.setNickName(userInfoBean.nickname);
                    goddessDetail.setAge(Integer.parseInt(userInfoBean.getAge()));
                    goddessDetail.setGender(userInfoBean.sex);
                    goddessDetail.setCover(userInfoBean.headImg);
                    // Unlike the `afterInject` path, this also sets the covers list to the single
                    // head image.
                    goddessDetail.setCovers(strings);
                    goddessDetail.grade = userInfoBean.level;
                    goddessDetail.vsId = userInfoBean.id + "";
                } else {
                    this.goddessDetail = JsonUtils.fromJson(user, DorvolioGoddessDetail.class);
                }
                getAnleInfo();
            } else {
                getAnleInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears queued handler work so no message runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

}
