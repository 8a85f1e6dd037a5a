/*
 * Builds a swipeable video pager from JSON passed in the launching Intent. When the "datalist"
 * extra is empty, each entry of the "list" extra becomes a VideoFragment, and the pager opens on
 * the entry whose userId matches the one in "nowItem". Otherwise a single PersonalVideoFragment
 * gets the raw "datalist" JSON, the user info and the id. While registered on the default
 * EventBus, the activity turns page requests into page changes, and on finish it unregisters and
 * stops the player held by the service locator.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnoria.live.player.core.VideoPlayer;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoViewPagerActivity extends BaseActivity {
    public ViewPager viewPager;
    /**
     * Static, so one map is shared by every instance and outlives any single activity.
     */
    public static HashMap<String, DorvolioGoddessDetail> goddessDetails = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videoviewpager;
    }

    @Override
    protected void afterInject() {
        super.afterInject();
        // 使用EventBus需初始化注册
        EventBus.getDefault().register(this);
        String nowItem = getIntent().getStringExtra("nowItem");
        String userInfo = getIntent().getStringExtra("userinfo");
        String listData = getIntent().getStringExtra("list");
        String secrestData = getIntent().getStringExtra("datalist");
        String id = getIntent().getStringExtra("id");
        // Stays 0 when no userId matches, and in the single-fragment branch, so the pager then
        // opens on the first page.
        int realPostion = 0;
        List<Fragment> fragments = new ArrayList<>();

        viewPager = findViewById(R.id.viewPager);

        // True for both a missing extra and an empty string.
        if (TextUtils.isEmpty(secrestData)) {
            QueryStatusListBean userInfoBean = JsonUtils.fromJson(nowItem, QueryStatusListBean.class);
            Type data = new TypeToken<ArrayList<QueryStatusListBean>>() {
            }.getType();
            List<QueryStatusListBean> itemListBeanList = new Gson().fromJson(listData, data);

            for (int i = 0; i < itemListBeanList.size(); i++) {
                VideoFragment videoFragment = new VideoFragment();
                Bundle bundle = new Bundle();
                // Each entry is serialized again on its own, so every fragment parses just its
                // item; position and total count tell it where it sits in the list.
                bundle.putString("myItem", new Gson().toJson(itemListBeanList.get(i)));
                bundle.putInt("myPosition", i);
                bundle.putInt("allSize", itemListBeanList.size());
                videoFragment.setArguments(bundle);
                fragments.add(videoFragment);
                // The last match wins: if entries 1 and 3 share the userId, the pager opens at 3.
                if (TextUtils.equals(itemListBeanList.get(i).userId, userInfoBean.userId)) {
                    realPostion = i;
                }
            }

        } else {

            Type data = new TypeToken<ArrayList<DorvolioSecretPicBean>>() {
            }.getType();
            List<DorvolioSecretPicBean> secrestDataList = new Gson().fromJson(secrestData, data);
            // A null or empty list adds no fragment, so the adapter gets an empty list.
            if (secrestDataList != null && secrestDataList.size() > 0) {
                PersonalVideoFragment personalVideoFragment = new PersonalVideoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("datalist", secrestData);
                bundle.putString("userinfo", userInfo);
                bundle.putString("id", id);
                personalVideoFragment.setArguments(bundle);
                fragments.add(personalVideoFragment);
            }

        }

        // No tab titles are supplied; the pager is only swiped.
        ArrayList<String> tabs = new ArrayList<>();
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments, tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(realPostion);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCurrentItem(EventBusBaseData getPos) {
        // Events with any other key are ignored.
        if (TextUtils.equals(getPos.KEY, EventBusBaseData.videoPlayerSetCurrentItem)) {
            String pos = getPos.map.get("pos");
            // "pos" must be a decimal string such as "2"; a missing or non-numeric value makes
            // parseInt throw.
            viewPager.setCurrentItem(Integer.parseInt(pos));
            Logger.logWithTag("OkHttpResult", "getPos  " + pos);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // 取消注册
        EventBus.getDefault().unregister(this);

        ((VideoPlayer) ServiceLocator.getService(DorvolioService.class).getIjkPlayer()).stop();
    }

    @Override
    protected void onDestroy() {
        // The check is needed because finish has usually unregistered already; this covers
        // destruction without finish.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
