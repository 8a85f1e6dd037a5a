/*
 * Shows anchor entries in a two-column staggered grid. Pages come from
 * HomeRequests.loadAngleListNew: pull-to-refresh resets to page 1, and the adapter's load-more
 * appends later pages. mData is the list the adapter displays, and listIds maps userId to entry so
 * later pages skip users already shown; deleteReportPerson then strips entries whose vsId or
 * userId is in the stored report lists. Online status is kept current by a repeating main-thread
 * timer, by EventBus events, and by refreshState, whose anchorStatusUpdate posts this fragment
 * also receives. Once the first page loads, a slide guide and then a click guide may appear,
 * depending on preferences, VIP state and the popular_guide config value.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.binioter.guideview.Guide;
import com.binioter.guideview.GuideBuilder;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.guide.ClickGuideLayer;
import com.belrivex.dorvolio.dorvolio.guide.SlideGuideLayer;
import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserAo;
import com.belrivex.dorvolio.dorvolio.home.data.GetUserOnlineStatusAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioMemberAo;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomDataWrapper;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnchorPopularListFragment extends BaseFragment {
  public RecyclerView recyclerView;
  /**
   * Keyed by userId and rebuilt from each first page in refreshData; loadMore adds to it and reads
   * it only to drop entries already shown.
   */
  public HashMap<String, DorvolioRoomBean> listIds = new HashMap<>();
  /**
   * This same list instance is handed to the adapter and to setNewData, so clearing, appending or
   * removing here changes what the adapter shows once it is notified.
   */
  public List<DorvolioRoomBean> mData = new ArrayList<>();
  AnchorPopularAdapter adapter = new AnchorPopularAdapter(mData, getActivity());
  private SwipeRefreshLayout mSwipeRefreshLayout;
  private View rootView;
  /**
   * Posts to the main looper; both the status polling loop and the click guide's timed dismiss run
   * here, and onDestroyView cancels them all at once.
   */
  Handler handler = new Handler(Looper.getMainLooper());
  /**
   * One-shot flag, consumed only after the VIP checks pass, so repeated refreshes or guide events
   * try the slide guide at most once per instance.
   */
  boolean showSlideGuide = true;
  /**
   * True from the moment the click guide is shown until its onDismiss runs; the 5000 ms timeout
   * reads it so it does not dismiss an already closed guide.
   */
  boolean clickGuideViewIsShow = false;
  /**
   * Cleared once showClickGuideView runs; refreshData then posts the bottom-guide visibility
   * events instead of opening the click guide again.
   */
  private boolean isFirst = true;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_anchor_popular_list;
  }

  public AnchorPopularListFragment() {}

  /**
   * Last page number requested: refreshData resets it to 1, loadMore increments it before the
   * request and rolls it back when that request fails.
   */
  private int pageNo = 1;

  @Override
  protected void afterInject(View rootView) {
    super.afterInject(rootView);
    this.rootView = rootView;
    // Registration lasts until onDestroy, so getPostEvent can fire for events posted at any point
    // in between.
    EventBus.getDefault().register(this);
    mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);

    recyclerView = rootView.findViewById(R.id.recyclerView);
    recyclerView.setAdapter(adapter);
    StaggeredGridLayoutManager staggeredGridLayoutManager =
        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

    recyclerView.setLayoutManager(staggeredGridLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    recyclerView.setHasFixedSize(true);
    // The horizontal value (6dp) is passed twice and then the vertical value (5dp) twice,
    // converted to pixels for this screen's density.
    int horizontalSpacing = ScreenUtils.dp2px(AppContextHolder.getContext(), 6);
    int verticalSpacing = ScreenUtils.dp2px(AppContextHolder.getContext(), 5);

    recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpacing, horizontalSpacing, verticalSpacing, verticalSpacing));

    // Loads page 1 right away; the refresh and load-more listeners are attached afterwards.
    refreshData();

    mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#D35AFF"));

    mSwipeRefreshLayout.setOnRefreshListener(
        new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // Whether the request succeeds or fails, refreshData's onFinish turns the spinner off
            // again.
            mSwipeRefreshLayout.setRefreshing(true);
            refreshData();
          }
        });

    // The layout-id form of setEmptyView inflates against the bound RecyclerView, so binding has
    // to come before it.
    adapter.bindToRecyclerView(recyclerView);

    adapter.setEmptyView(R.layout.haya_status_empty);
    adapter.setLoadMoreView(new SimpleLoadMoreView());
    adapter.setOnLoadMoreListener(
        new BaseQuickAdapter.RequestLoadMoreListener() {
          @Override
          public void onLoadMoreRequested() {
            loadMore();
            Log.e("loadmore", " 000000");
          }
        },
        recyclerView);

    // 按配置的间隔定时刷新主播在线状态
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            // The interval is read once, 10 s after setup. A missing or non-numeric value leaves
            // 0, and then no polling starts; for example "30000" polls first after 30000 ms and
            // then every 30000 ms.
            String s = AppConfigs.getConfigValue("anchorTimeRefreshTime");

            int value = 0;
            try {
              value = Integer.parseInt(s);
            } catch (Exception e) {

            }
            if (value > 0) {
              final int times = value;
              handler.postDelayed(
                  new Runnable() {
                    @Override
                    public void run() {
                      // Each poll sends the appId and userId of every loaded entry; with an empty
                      // list it skips the request but still reschedules.
                      if (mData != null && mData.size() > 0) {
                        List<GetUserAo> list = new ArrayList<>();
                        for (int i = 0; i < mData.size(); i++) {
                          GetUserAo getUserAo = new GetUserAo();
                          getUserAo.appId = mData.get(i).appId;
                          getUserAo.userId = mData.get(i).userId;
                          list.add(getUserAo);
                        }
                        refreshState(list);
                      }
                      // Reposting itself keeps the loop alive until onDestroyView clears the
                      // handler.
                      handler.postDelayed(this, times);
                    }
                  },
                  value);
            }
          }
        },
        10000);
  }

  /**
   * Shows the first (slide) guide. It runs only when the localBuyVipKey preference is true and
   * UserStore reports VIP. It then stops if the flag is already used, the guide was seen before,
   * or the list is empty.
   */
  public void showSlideGuideView() {
    if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false)) {
      return;
    }
//    不是vip 不显示
    if(!UserStore.isVip()){
      return;
    }

    if (!showSlideGuide) return;
    showSlideGuide = false;
    if (PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.showSlideGuideViewKey, false)) {
      return;
    }
    if (mData == null || mData.size() == 0) {
      return;
    }

    // Returns the grid to the top before highlighting the guide_point view in the fragment's root
    // layout.
    recyclerView.scrollToPosition(0);
    adapter.notifyDataSetChanged();
    View rootView = this.rootView.findViewById(R.id.guide_point);
    GuideBuilder guideBuilder = new GuideBuilder();
    guideBuilder
        .setTargetView(rootView)
        .setAlpha(150)
        .setHighTargetCorner(0)
        .setHighTargetPadding(0);
    guideBuilder.setOnVisibilityChangedListener(
        new GuideBuilder.OnVisibilityChangedListener() {
          @Override
          public void onDismiss() {
            // 展示第二步引导，并记录已看过滑动引导
            showClickGuideView();
            // The seen flag is stored on dismiss; refreshData requires it before it will run the
            // second-step branch.
            PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.showSlideGuideViewKey, true);
          }

          @Override
          public void onShown() {}
        });
    SlideGuideLayer slideGuideLayer = new SlideGuideLayer();

    guideBuilder.addComponent(slideGuideLayer);
    Guide guideView = guideBuilder.createGuide();
    // Tapping the slide layer dismisses the guide, which goes through onDismiss and so opens the
    // click guide.
    slideGuideLayer.setClickCallback(
        new SlideGuideLayer.SlideClickCallback() {
          @Override
          public void onClick() {
            guideView.dismiss();
          }
        });
    guideView.show(getActivity());
//    判断是否是vip用户显示主页的引导
    String s = AppConfigs.getConfigValue("popular_guide");
    int isOldversion=0;
    try {
      isOldversion = Integer.parseInt(s);
    }catch (Exception e){

    }
    if(isOldversion==0) {
      if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false)) {
        return;
      }
      EventBusBaseData baseData = new EventBusBaseData();
      baseData.KEY = EventBusBaseData.guideviewback_show;
      baseData.map = new HashMap<>();
      baseData.map.put("state", "VISIBLE");
      EventBus.getDefault().post(baseData);
    }
  }


  /**
   * Shows the second (click) guide on the same target and closes it automatically after 5000 ms if
   * the user has not already. Its onDismiss may post the bottom-guide and back-view visibility
   * events and mark this step as seen.
   */
  public void showClickGuideView() {
    isFirst = false;
    View rootView = this.rootView.findViewById(R.id.guide_point);
    GuideBuilder guideBuilder = new GuideBuilder();
    guideBuilder
        .setTargetView(rootView)
        .setAlpha(150)
        .setHighTargetCorner(0)
        .setHighTargetPadding(0);
    guideBuilder.setOnVisibilityChangedListener(
        new GuideBuilder.OnVisibilityChangedListener() {
          @Override
          public void onDismiss() {
            // Reset first so the pending 5000 ms timeout finds the guide closed and does not
            // dismiss it again.
            clickGuideViewIsShow = false;
//            底部引导状态
            String s = AppConfigs.getConfigValue("popular_guide");
            int isOldversion=0;
            try {
              isOldversion = Integer.parseInt(s);
            }catch (Exception e){

            }
            if(isOldversion==0) {
              if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false)) {
                return;
              }

              EventBusBaseData baseData = new EventBusBaseData();
              baseData.KEY = EventBusBaseData.iv_bottom_guide;
              baseData.map = new HashMap<>();
              baseData.map.put("state", "VISIBLE");
              EventBus.getDefault().post(baseData);

              EventBusBaseData baseData2 = new EventBusBaseData();
              baseData2.KEY = EventBusBaseData.guideviewback_show;
              baseData2.map = new HashMap<>();
              baseData2.map.put("state", "VISIBLE");
              EventBus.getDefault().post(baseData2);
//       记录点击引导已看过
              PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.needShowChooseGirlLikeKey, true);
            }
          }

          @Override
          public void onShown() {}
        });
//        点击引导层
    ClickGuideLayer clickGuideLayer = new ClickGuideLayer();
    guideBuilder.addComponent(clickGuideLayer);
    Guide guideView = guideBuilder.createGuide();
    clickGuideLayer.setClickCallback(
        new SlideGuideLayer.SlideClickCallback() {
          @Override
          public void onClick() {
            guideView.dismiss();
          }
        });
    clickGuideViewIsShow = true;
    guideView.show(getActivity());
    // Timed fallback dismiss; a tap dismisses sooner through the layer's click callback.
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            if (clickGuideViewIsShow) {
              guideView.dismiss();
            }
          }
        },
        5000);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    try {
      if (getUserVisibleHint()) {
        EventTracker.getInstance().trackEvent("AnchorPopularListFragmentShow", null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 主播简单排序
  public void refreshData() {
    // Always asks for page 1 with 30 entries. A stored language of "ALL" leaves lang unset; any
    // other value filters by it.
    pageNo = 1;
    DorvolioMemberAo dorvolioMemberAo = new DorvolioMemberAo();
    dorvolioMemberAo.pageNo = pageNo;
    dorvolioMemberAo.pageSize = 30;
    dorvolioMemberAo.querySign = 1;
    dorvolioMemberAo.abandonRobotFlag = true;
    String filter = PrefUtils.getString(mContext, PreferenceKeys.listLanguageKey, "ALL");
    if (!filter.equals("ALL")) {
      dorvolioMemberAo.lang = filter;
    }

    dorvolioMemberAo.userId = UserStore.getUserId();

    HomeRequests.loadAngleListNew(
        dorvolioMemberAo,
        new RetrofitCallback<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>>() {
          @Override
          public void onSuccess(DorvolioRoomDataWrapper<List<DorvolioRoomBean>> listDorvolioRoomDataWrapper) {
            // The list is cleared before the response is checked, so an empty or null page leaves
            // mData empty, and setNewData below then shows the empty view.
            if (mData != null) {
              mData.clear();
            }
            if (adapter != null
                && listDorvolioRoomDataWrapper != null
                && listDorvolioRoomDataWrapper.getData() != null
                && listDorvolioRoomDataWrapper.getData().size() > 0) {
              mData.addAll(listDorvolioRoomDataWrapper.getData());
              listIds.clear();
              for (int i = 0; i < mData.size(); i++) {
                listIds.put(mData.get(i).userId, mData.get(i));
                // Each entry gets one of three item types, chosen uniformly at random, so the card
                // styles change on every refresh.
                Random random = new Random();
                int num = random.nextInt(3);
                switch (num) {
                  case 0:
                    mData.get(i).setItemType(10001);
                    break;
                  case 1:
                    mData.get(i).setItemType(10002);
                    break;
                  case 2:
                    mData.get(i).setItemType(10003);
                    break;
                }
              }
              // Runs only for level 2 or higher, with is_show_userinfo_update_tip equal to 1, and
              // when checkIsUpdate is non-zero. Calendar.MONTH starts at zero, hence the +1. Keys
              // are year/month/day with no zero padding, and yesterday's hasCloseTipToday key is
              // removed.
              UserInfoBean userInfoBean = UserStore.getRegister(mContext).userInfo;
              if (userInfoBean.level >= 2) {
                if (!TextUtils.isEmpty(AppConfigs.getConfigValue("is_show_userinfo_update_tip"))
                    && Integer.parseInt(AppConfigs.getConfigValue("is_show_userinfo_update_tip")) == 1) {
                  if (checkIsUpdate(userInfoBean.nickname, userInfoBean.headImg) != 0) {
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;

                    int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

                    // 格式化日期字符串
                    Calendar yesterday = Calendar.getInstance();
                    yesterday.add(Calendar.DAY_OF_MONTH, -1);

                    String dateToDelete = yesterday.get(Calendar.YEAR) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/" + yesterday.get(Calendar.DAY_OF_MONTH);

                    String today = year + "/" + month + "/" + dayOfMonth;
                    if (PrefUtils.contains(mContext, "hasCloseTipToday" + dateToDelete)) {
                      PrefUtils.remove(mContext, "hasCloseTipToday" + dateToDelete);
                    }
                    PrefUtils.getBoolean(mContext, "hasCloseTipToday" + today, false);
                  }
                }
              }
            }
            if (adapter != null) {
              adapter.setNewData(mData);
            }

            // Removes reported users from the list just handed to the adapter and notifies it.
            deleteReportPerson();
//            第一步引导
            showSlideGuideView();
//            第二步引导
            // 首先 第一步滑动引导生效了，在进行第二步
            boolean isShowFirstStep = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.showSlideGuideViewKey, false);
            boolean isShowSecondStep = PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.needShowChooseGirlLikeKey, false);
            if (isShowFirstStep && isShowSecondStep) {
              String s = AppConfigs.getConfigValue("popular_guide");
              int isOldversion=0;
              try {
                isOldversion = Integer.parseInt(s);
              }catch (Exception e){

              }
              if(isOldversion==0) {
//              第二步进行引导前，判断是否是vip用户，如果不是vip用户 不显示引导层
                if (UserStore.isVip()) {
                  if (isFirst) {
//                  点击引导层
                    if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false)) {
                      return;
                    }
                    showClickGuideView();
                  } else {
                    if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.localBuyVipKey, false)) {
                      return;
                    }
                    EventBusBaseData baseData = new EventBusBaseData();
                    baseData.KEY = EventBusBaseData.iv_bottom_guide;
                    baseData.map = new HashMap<>();
                    baseData.map.put("state", "VISIBLE");
                    EventBus.getDefault().post(baseData);

                    EventBusBaseData baseData2 = new EventBusBaseData();
                    baseData2.KEY = EventBusBaseData.guideviewback_show;
                    baseData2.map = new HashMap<>();
                    baseData2.map.put("state", "VISIBLE");
                    EventBus.getDefault().post(baseData2);
                  }
                }
              }
            }

          }

          @Override
          public void onFinish() {
            // onFinish follows both success and failure, so the spinner always stops here.
            super.onFinish();
            if (mSwipeRefreshLayout != null) {
              mSwipeRefreshLayout.setRefreshing(false);
            }
          }
        });
  }

  /**
   * Requests the next page with the same query as refreshData. It removes users already in
   * listIds, appends the rest to mData, and rolls back the page number on failure.
   */
  private void loadMore() {
    Log.e("loadmore", " 111111");
    pageNo = pageNo + 1;
    DorvolioMemberAo dorvolioMemberAo = new DorvolioMemberAo();
    dorvolioMemberAo.pageNo = pageNo;
    dorvolioMemberAo.pageSize = 30;
    dorvolioMemberAo.querySign = 1;
    dorvolioMemberAo.abandonRobotFlag = true;
    dorvolioMemberAo.userId = UserStore.getUserId();

    String filter = PrefUtils.getString(mContext, PreferenceKeys.listLanguageKey, "ALL");
    if (!filter.equals("ALL")) {
      dorvolioMemberAo.lang = filter;
    }

    HomeRequests.loadAngleListNew(
        dorvolioMemberAo,
        new RetrofitCallback<DorvolioRoomDataWrapper<List<DorvolioRoomBean>>>() {
          // Set in onSuccess, so onFinish can tell whether the request failed.
          private boolean loaded = false;

          @Override
          public void onSuccess(DorvolioRoomDataWrapper<List<DorvolioRoomBean>> listDorvolioRoomDataWrapper) {
            loaded = true;
            if (adapter != null) {
              if (listDorvolioRoomDataWrapper != null
                  && listDorvolioRoomDataWrapper.getData() != null
                  && !listDorvolioRoomDataWrapper.getData().isEmpty()) {

                List<DorvolioRoomBean> list = listDorvolioRoomDataWrapper.getData();
                // Iterating backwards lets list.remove(i) run without shifting the indices still
                // to be visited.
                for (int i = list.size() - 1; i >= 0; i--) {
                  // 强制更新主播在线状态
                  UserSessionState.extraParams.put(
                      list.get(i).uid, String.valueOf(list.get(i).status));

                  // 初始化 样式
                  Random random = new Random();
                  int num = random.nextInt(3);
                  switch (num) {
                    case 0:
                      list.get(i).setItemType(10001);
                      break;
                    case 1:
                      list.get(i).setItemType(10002);
                      break;
                    case 2:
                      list.get(i).setItemType(10003);
                      break;
                  }

                  if (listIds.containsKey(list.get(i).userId)) {
                    Logger.logWithTag(
                        "OkHttpResult",
                        "  contains   " + list.get(i).userId + "  name " + list.get(i).nickName);
                    list.remove(i);
                  } else {
                    listIds.put(list.get(i).userId, list.get(i));
                  }
                }
                // Appends to the adapter's own list; loadMoreComplete ends the footer's loading
                // state and deleteReportPerson then notifies the adapter.
                mData.addAll(list);
                adapter.loadMoreComplete();
                deleteReportPerson();
                Logger.logWithTag(
                    "OkHttpResult", "  add shuju   " + list.size() + " all " + mData.size());
              } else {
                // An empty or null page marks the end, so the adapter stops requesting more pages.
                adapter.loadMoreEnd(true);
                adapter.loadMoreComplete();
              }
            }
          }

          @Override
          public void onFinish() {
            super.onFinish();
            if (!loaded && adapter != null) {
              // The rollback happens only if pageNo still equals this request's page. Example:
              // page 3 fails while pageNo is 3, so pageNo drops to 2 and the retry asks for 3
              // again. If a refresh has reset pageNo to 1 in the meantime, it is left alone.
              if (pageNo == dorvolioMemberAo.pageNo) {
                pageNo = pageNo - 1;
              }
              adapter.loadMoreFail();
            }
          }
        });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void getPostEvent(EventBusBaseData eventBusData) {
    if (eventBusData.KEY.equals(EventBusBaseData.anchorStatusUpdate)) {
      if (mData != null) {
        // "id" (the uid) is the extraParams key and "userId" finds the row. Only the first
        // matching row is updated, and status is passed as the payload so the row can bind just
        // that change.
        String userId = eventBusData.map.get("userId");
        String status = eventBusData.map.get("status");
        String id = eventBusData.map.get("id");
        // 更新全局变量 -- 将id作为键，status作为值
        UserSessionState.extraParams.put(id, status);

        // 修改当前显示数据
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
          if (TextUtils.equals(mData.get(i).userId, userId)) {
            mData.get(i).status = Integer.parseInt(status);
            position = i;
            break;
          }
        }
        if (position != -1) {
          adapter.notifyItemChanged(position, status);
        }
      }
    } else if (eventBusData.KEY.equals(EventBusBaseData.clickVideo)) {
      // 不处理
    } else if (eventBusData.KEY.equals(EventBusBaseData.refreshFreeLinkState)) {
      if (adapter != null) adapter.notifyDataSetChanged();
      // A count of zero or less hides the free-link panel; otherwise it is shown with the current
      // count.
      if (UserSessionState.linkCardNum <= 0) {
        rootView.findViewById(R.id.parent_linkcrad).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.parent_linkcrad).setVisibility(View.VISIBLE);
        ((TextView) (rootView.findViewById(R.id.tv_freelink_num)))
            .setText(String.valueOf(UserSessionState.linkCardNum));
      }
    } else if (eventBusData.KEY.equals(EventBusBaseData.getMatchCard)) {
      if (UserSessionState.linkCardNum <= 0) {
        rootView.findViewById(R.id.parent_linkcrad).setVisibility(View.GONE);
      } else {
        rootView.findViewById(R.id.parent_linkcrad).setVisibility(View.VISIBLE);
        ((TextView) (rootView.findViewById(R.id.tv_freelink_num)))
            .setText(String.valueOf(UserSessionState.linkCardNum));
      }
    } else if (eventBusData.KEY.equals(EventBusBaseData.requestLinkRefreshState)) {
      // Finds the first row whose userId matches the shared onlineState and whose status differs,
      // then refreshes up to four rows on each side of it.
      if (mData == null) return;
      if (UserSessionState.onlineState == null) return;
      int changePos = -1;
      boolean needRefresh = false; // 如果有需要刷新状态，需要更新前后 显示的几条

      for (int i = 0; i < mData.size(); i++) {
        if (mData.get(i).userId.equals(UserSessionState.onlineState.userId)
            && mData.get(i).status != UserSessionState.onlineState.status) {
          changePos = i;
          needRefresh = true;
          break;
        }
      }
      if (needRefresh) {
        Logger.logWithTag("needRefresh", "need " + needRefresh);
        // Example: changePos 2 gives start 0 and end 6, so rows 0 to 6 are queried. With 5 rows
        // and changePos 3, end becomes 5, but the loop stops at index 4.
        int start = changePos - 4;
        if (start < 0) {
          start = 0;
        }
        int end = changePos + 4;
        if (end > mData.size() - 1) {
          end = mData.size();
        }
        List<GetUserAo> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
          if (i >= start && i <= end) { // 只更新滑动以内的
            GetUserAo getUserAo = new GetUserAo();
            getUserAo.appId = mData.get(i).appId;
            getUserAo.userId = mData.get(i).userId;
            list.add(getUserAo);
          }
        }
        refreshState(list);
      }
    } else if (TextUtils.equals(eventBusData.KEY, EventBusBaseData.showAnchorPopularGuide)) {
      // Goes through the same checks and one-shot flag as the first load.
      showSlideGuideView();
    } else if (TextUtils.equals(eventBusData.KEY, EventBusBaseData.ReprotEvent)) {
      deleteReportPerson();
    }
  }

  //  过滤 屏蔽掉的 举报人
  private void deleteReportPerson() {
    String reportUser =
        PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, "");
    Log.e("AnchorPopList", "mData reportVsIdList " + reportUser);
    Gson gson = new Gson();
    Type type = new TypeToken<List<String>>() {}.getType();

    List<String> reportList;
    reportList = gson.fromJson(reportUser, type);
    if (reportList != null && mData.size() > 0) {
      if (reportList.size() > 0) {
        // Iterates backwards so removals do not skip rows. The size check covers the case where
        // the removed row was the last one while other ids are still being compared.
        for (int i = mData.size() - 1; i >= 0; i--) {
          for (String vsId : reportList) {
            if (mData.size() > i && TextUtils.equals(mData.get(i).vsId, vsId)) {
              mData.remove(i);
            }
          }
        }
      }
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    Log.e("AnchorPopList", "mData size " + mData.size());
    String reportUserId =
        PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, "");
    Log.e("AnchorPopList", "mData reportUserIdList " + reportUserId);
    List<String> idList;
    idList = gson.fromJson(reportUserId, type);
    // Second pass, the same as the first but matching userId against the reported-user list.
    if (idList != null && idList.size() > 0 && mData.size() > 0) {
      for (int i = mData.size() - 1; i >= 0; i--) {
        for (String userId : idList) {
          if (mData.size() > i && TextUtils.equals(mData.get(i).userId, userId)) {
            mData.remove(i);
          }
        }
      }
    }

    Log.e("AnchorPopList", "mData2 size  " + mData.size());
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /** 刷新主播在线状态 */
  private void refreshState(List<GetUserAo> list) {
    if (list == null || list.size() == 0) {
      return;
    }
    GetUserOnlineStatusAo getUserOnlineStatusAo = new GetUserOnlineStatusAo();
    getUserOnlineStatusAo.users = list;
    HomeRequests.loadUserOnlineStatus(
        getUserOnlineStatusAo,
        new RetrofitCallback<List<GetUserAo>>() {
          @Override
          public void onSuccess(List<GetUserAo> listDorvolioRoomDataWrapper) {
            if (mData != null) {
              // mData 为当前正在显示的所有数据
              for (int i = 0; i < mData.size(); i++) {
                // 根据返回的状态数据更新列表
                for (int j = 0; j < listDorvolioRoomDataWrapper.size(); j++) {
                  GetUserAo roomBean = listDorvolioRoomDataWrapper.get(j);
                  if (TextUtils.equals(mData.get(i).userId, roomBean.userId)) {
                    mData.get(i).status = roomBean.status;

                    EventBusBaseData eventBusData = new EventBusBaseData();
                    eventBusData.KEY = EventBusBaseData.anchorStatusUpdate;
                    HashMap<String, String> keyValue = new HashMap<>();

                    keyValue.put("id", mData.get(i).uid);
                    keyValue.put("appId", roomBean.appId);
                    keyValue.put("userId", roomBean.userId);
                    keyValue.put("status", String.valueOf(roomBean.status));

                    eventBusData.map = keyValue;
                    EventBus.getDefault().post(eventBusData);

                    break;
                  }
                }
              }
            }
          }
        });
  }

  /**
   * Counts how far the profile still looks like a default. It returns 1 if the name equals one of
   * the built-in names, and adds 1 if the image equals one of the built-in image addresses. So a
   * default name with a custom image gives 1, both defaults give 2, and neither gives 0. An empty
   * name or image returns 1; refreshData only tests for non-zero.
   */
  public int checkIsUpdate(String originName, String originImage) {
    if (!TextUtils.isEmpty(originName) && !TextUtils.isEmpty(originImage)) {
      String[] mUserTypes =
          new String[] {
            "Nicholas",
            "Charles",
            "Claire",
            "Matthew",
            "Jack",
            "Richard",
            "Frankie",
            "Roger",
            "Thomas",
            "David"
          };
      String[] mHeadImgs = {
        "http://cdn.example/default/head/1.jpg",
        "http://cdn.example/default/head/2.jpg",
        "http://cdn.example/default/head/3.jpg",
        "http://cdn.example/default/head/4.jpg",
        "http://cdn.example/default/head/5.jpg",
        "http://cdn.example/default/head/6.jpg"
      };
      int isNeedUpdateCount = 0;
      for (String userType : mUserTypes) {
        if (userType.equals(originName)) {
          isNeedUpdateCount = 1;
          break;
        }
      }
      for (String headImg : mHeadImgs) {
        if (headImg.equals(originImage)) {
          isNeedUpdateCount++;
          break;
        }
      }
      return isNeedUpdateCount;
    }
    return 1;
  }

  @Override
  public void onDestroyView() {
    // Cancels the status polling loop and any pending click-guide dismiss before the view goes
    // away.
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Ends the EventBus registration made in afterInject.
    EventBus.getDefault().unregister(this);
  }
}
