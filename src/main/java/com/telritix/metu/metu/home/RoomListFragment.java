/*
 * Shows a paged two-column grid of rooms, either the popular list with a banner carousel or the
 * joined list, chosen by the "isPopular" argument. afterInject wires the views and starts the
 * first load. getData requests one page from RoomApi and appends only rooms whose userId is not
 * already in anchorIds. Each request carries a sequence number, so only the latest request's
 * callbacks change the paging, loading and failure state; its onFinish hands off to updateData,
 * which redraws on the main thread. EventBus retry and payment events re-enter the load path
 * through onNetRetry and refreshData. On the popular tab, a one-time highlight guide over the
 * first item is scheduled and, unless its tip is tapped, dismissed after five seconds; both delays
 * live in guideDisposables.
 */
package com.telritix.metu.metu.home;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quvideo.common.app.AppVerUtils;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.SharedPrefUtils;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseFragment;
import com.telritix.metu.common.user.RegisterBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.R;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.event.NetRetryEvent;
import com.telritix.metu.metu.event.PayFinishEvent;
import com.telritix.metu.metu.home.api.RoomApi;
import com.telritix.metu.metu.home.data.BannerAo;
import com.telritix.metu.metu.home.data.BannerInfo;
import com.telritix.metu.metu.home.data.MemberAo;
import com.telritix.metu.metu.home.data.RoomBean;
import com.telritix.metu.metu.home.data.RoomDataWrapper;
import com.telritix.metu.metu.permission.Permission;
import com.telritix.metu.metu.purchase.PurchaseManager;
import com.telritix.metu.metu.widget.CustomSwipeRefreshLayout;
import com.telritix.metu.metu.widget.guide.GuideView;
import com.telritix.metu.metu.widget.guide.tip.GuideTip;
import com.telritix.metu.metu.widget.banner.LoopViewPager;
import com.telritix.metu.metu.widget.recyclerview.OnLoadMoreListener;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class RoomListFragment extends BaseFragment {
    /**
     * Backing list shared with RoomAdapter and changed in place (cleared, appended), so the
     * adapter sees new rows once notifyDataSetChanged runs.
     */
    private List<RoomBean> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CustomSwipeRefreshLayout mRefreshLayout;
    private RoomAdapter roomListAdapter;
    /**
     * Page number starting at 1, copied into MemberAo.pageNo; it is increased before a load-more
     * request and rolled back if that request throws.
     */
    private int pageNo = 1;
    /**
     * Stays true while the last page came back full (at least pageSize rows); it gates onLoadMore
     * and picks footer state 2 or 3.
     */
    private boolean hasMore = true;
    private TextView ivEmpty;
    private TextView ivRetry;
    private LoopViewPager mBannerView;
    private LinearLayout dotLayout;
    private GuideView hiGuide;
    private String userId;
    private boolean isPopular;
    private int pageSize = 20;
    /**
     * userIds already in mList, used to drop repeats across pages; for example, an anchor that
     * moves from page 1 to page 2 between requests is shown once.
     */
    private List<String> anchorIds = new ArrayList<>();
    /**
     * Increased by every getData call; callbacks capture the value and ignore themselves once a
     * newer request has started.
     */
    private int requestSeq;
    /**
     * True while the latest request is in flight and cleared only in that request's onFinish, so
     * overlapping load-more calls are blocked.
     */
    private boolean isLoading;
    /**
     * Set by onError of the latest request so that updateData keeps the no-network view instead of
     * switching to the list or empty view.
     */
    private boolean requestFailed;
    /**
     * Stops a second highlight guide from being scheduled while one is pending or shown; reset
     * when the first item is missing or the view is destroyed.
     */
    private boolean guideScheduled;
    /**
     * Holds the delayed guide subscriptions so onDestroyView can cancel them before the views go
     * away.
     */
    private final CompositeDisposable guideDisposables = new CompositeDisposable();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_list;
    }

    @Override
    protected void afterInject(View v) {
        // Guarded because EventBus throws on a second register of the same subscriber, and
        // unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Arguments must be set before this runs; a bundle without the key reads as false, which
        // selects the joined list.
        isPopular = getArguments().getBoolean("isPopular");

        // userId stays null when there is no registered user info, and null is then sent in the
        // room and banner requests.
        RegisterBean registerBean = UserManager.getRegisterBean(getContext());
        if (registerBean != null && registerBean.userInfo != null) {
            userId = registerBean.userInfo.userId;
        }

        // initBanner reads views through getView() rather than v, so the fragment's root view must
        // already be set when afterInject runs.
        initBanner();

        ivEmpty = v.findViewById(R.id.tv_empty);
        ivRetry = v.findViewById(R.id.tv_retry);
        ivRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are debounced. Retry is posted as an event, so every registered
                // RoomListFragment, here both tabs, runs onNetRetry.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                EventBus.getDefault().post(new NetRetryEvent(0));
            }
        });

        mRefreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#6D28FF"));

        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv_room_list);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Adapter position modulo 2 gives the column in the 2-span grid. Position 0 gets
                // 10dp on the left and 5dp on the right; position 1 gets 5dp on the left and 10dp
                // on the right. Outer margins are therefore 10dp and the gap between columns is
                // 5+5=10dp.
                final int positionInCol = parent.getChildAdapterPosition(view) % 2;//左 0 右 1
                if (positionInCol == 0) {
                    outRect.right = DensityUtils.dp2px(mContext, 5);
                    outRect.left = DensityUtils.dp2px(mContext, 10);
                } else {
                    outRect.right = DensityUtils.dp2px(mContext, 10);
                    outRect.left = DensityUtils.dp2px(mContext, 5);
                }
                outRect.top = DensityUtils.dp2px(mContext, 10);
            }
        });
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(manager);
        roomListAdapter = new RoomAdapter(mList, new RoomAdapter.RoomAdapterCallback() {
            @Override
            public void onScrollToTop() {
                mRecyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onItemClick(int position, RoomBean roomBean) {
                // Taps while offline are ignored without feedback.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    return;
                }

                HashMap map = new HashMap();
                map.put("anchorid", roomBean.userId);
                map.put("anchorname", roomBean.nickName);
                EventTracker.getInstance().onKVEvent(getActivity(), "MetU_home_anchor_click", map);

                MineNavigator.openAnchorPage(getActivity(), roomBean.userId, roomBean.nickName, false, roomBean.appId, "首页");
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.i("onLoadMore", "onLoadMore");
                // isLoading blocks a second page while one is in flight. pageNo is increased
                // before getData because getData copies it into the request.
                if (hasMore && !isLoading) {
                    roomListAdapter.showLoadingFooter(1);
                    pageNo++;
                    getData();
                }
            }
        });
        mRecyclerView.setAdapter(roomListAdapter);

        // When offline at start, only the no-network view is shown; data, banner and purchase
        // queries wait for onNetRetry.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            refreshNetwork(false);
            return;
        }

        getData();

        requestBanner();

        PurchaseManager.getInstance().queryPurchases(mContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayFinishEvent event) {
        // Only a successful payment reloads the list from page 1.
        if (event.success) {
            refreshData();
        }
    }

    /**
     * Clears both rows and seen ids before resetting to page 1, so rooms returned again are not
     * dropped as duplicates. Footer state 2 is the same value updateData uses while more pages
     * remain.
     */
    private void refreshData() {
        mList.clear();
        anchorIds.clear();
        roomListAdapter.setFooterState(2);
        roomListAdapter.notifyDataSetChanged();
        pageNo = 1;
        getData();

        PurchaseManager.getInstance().queryPurchases(mContext);
    }

    private void initBanner() {
        mBannerView = getView().findViewById(R.id.lvp_banner);
        mBannerView.setVisibility(isPopular ? View.VISIBLE : View.GONE);
        if(isPopular){
            RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams)mBannerView.getLayoutParams();
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int bannerMaxWidth = screenWidth - DensityUtils.dp2px(getContext(),30);
            // Keeps a 345:100 width-to-height ratio on the width left after 30dp of margin. For
            // example, a 1080px screen at 3x density gives 1080-90=990, and 990*100/345=286 with
            // integer division.
            int bannerH = bannerMaxWidth*100/345;
            bannerLayoutParams.height = bannerH;
        }
        dotLayout = getView().findViewById(R.id.ll_pager_dot_layout);
        int dotPadding = DensityUtils.dp2px(getContext(), 5);
        dotLayout.setPadding(dotPadding, 0, dotPadding, 0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetRetry(NetRetryEvent event) {
        // If still offline, the retry does nothing and the no-network view stays.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            return;
        }

        refreshNetwork(true);
        getData();
        requestBanner();

        PurchaseManager.getInstance().queryPurchases(mContext);
    }

    private boolean hasLocationPermission() {
        // Location is requested only if the permission is already granted; no prompt is shown
        // here.
        return EasyPermissions.hasPermissions(mContext, Permission.LOCATION);
    }

    @SuppressLint("MissingPermission")
    private void getLocationInfo() {
        if (hasLocationPermission()) {
            new LocationHelper().requestLocation(mContext);
        }
    }

    private void getData() {
        // Runs on every page load, including load-more, and before the network check.
        getLocationInfo();

        if (!NetworkUtils.isNetworkConnected(getContext())) {
            refreshNetwork(false);//无网，刷新ui
            mRefreshLayout.setRefreshing(false);
            return;
        }

        // The adapter's loading state is used only for an empty list, that is, the first page or a
        // reload after refresh.
        if (mList.size() == 0) {
            roomListAdapter.setLoading(true);
        }

        mRefreshLayout.setRefreshing(true);
        isLoading = true;
        requestFailed = false;
        // seq identifies this request. If a refresh starts another request, the earlier callbacks
        // see seq != requestSeq.
        final int seq = ++requestSeq;
        final MemberAo memberAo = new MemberAo();
        memberAo.pageNo = pageNo;
        memberAo.pageSize = pageSize;
        memberAo.userId = userId;
        new RoomApi().getRoomList(true, memberAo, new RetrofitCallback<RoomDataWrapper<List<RoomBean>>>() {
            @Override
            public void onSuccess(RoomDataWrapper<List<RoomBean>> listRoomDataWrapper) {
                // A response to an older request is dropped, so it cannot append rows after a
                // refresh has reset mList.
                if (seq != requestSeq) {
                    return;
                }
                if (listRoomDataWrapper != null && listRoomDataWrapper.getData() != null) {
                    // A page shorter than pageSize is taken as the last one: 13 of 20 sets hasMore
                    // false. Exactly 20 keeps it true, and an empty next page then ends paging.
                    hasMore = listRoomDataWrapper.getData().size() >= pageSize;

                    RoomBean roomBeanTemp = null;
                    for (int i = 0; i < listRoomDataWrapper.getData().size(); i++) {
                        roomBeanTemp = listRoomDataWrapper.getData().get(i);

                        // Repeats by userId are skipped, so a page can add fewer rows than it
                        // returned.
                        if (!anchorIds.contains(roomBeanTemp.userId)) {
                            anchorIds.add(roomBeanTemp.userId);
                            mList.add(roomBeanTemp);
                        }
                    }
                } else {
                    // A null wrapper or data list is reported as an "empty" error; hasMore and
                    // mList stay as they were.
                    HashMap map = new HashMap();
                    map.put("errorMessage", "empty");
                    EventTracker.getInstance().onKVEvent(getContext(), "MetU_home_pageview_error", map);
                }

                roomListAdapter.setLoading(false);
            }

            @Override
            public void onException(Throwable throwable) {
                super.onException(throwable);
                // Undoes the load-more increase for the latest request only; a failed page 3 sets
                // pageNo back to 2, so the next scroll asks for page 3 again.
                if (seq == requestSeq && memberAo.pageNo > 1) {
                    pageNo = memberAo.pageNo - 1;
                }
                HashMap map = new HashMap();
                map.put("errorMessage", throwable.getMessage());
                EventTracker.getInstance().onKVEvent(getContext(), "MetU_home_pageview_error", map);
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                HashMap map = new HashMap();
                map.put("errorMessage", "onNoNetWork");
                EventTracker.getInstance().onKVEvent(getContext(), "MetU_home_pageview_error", map);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // requestFailed is set only for the latest request, while the no-network view is
                // shown for any error.
                if (seq == requestSeq) {
                    requestFailed = true;
                }
                refreshNetwork(false);
                HashMap map = new HashMap();
                map.put("errorMessage", msg);
                EventTracker.getInstance().onKVEvent(getContext(), "MetU_home_pageview_error", map);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Only the latest request clears isLoading and redraws, so an older request
                // finishing leaves the newer one's state alone.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                updateData();
            }
        });
    }

    private void requestBanner() {
        if(!isPopular){
            return;
        }
        // The stored device id is read as a string and defaults to "" when absent.
        String deviceId = String.valueOf(SharedPrefUtils.getValue(getContext(), "device_id", ""));
        BannerAo ao = new BannerAo();
        ao.userId = userId;
        ao.lang = "ar";
        ao.modelCode = 1;
        ao.device = deviceId;
        ao.version = AppVerUtils.getVersion(mContext);
        ao.appType = 2;

        RoomApi.getBanners(ao, new RetrofitCallback<List<BannerInfo>>() {
            @Override
            public void onSuccess(final List<BannerInfo> banners) {
                // Moves the view updates onto the Android main thread, whatever thread delivers
                // the callback.
                Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // The indicator flag and the dot indicator are turned on only for
                                // more than one banner; a single banner gets neither.
                                boolean isVisible = banners.size() > 1;
                                mBannerView.setBanners(
                                    banners,
                                    true,
                                    isVisible);
                                if (banners.size() > 1) {
                                    mBannerView.setDotIndicator(
                                        com.telritix.metu.metu.R.drawable.haya_banner_dot_focus,
                                        R.drawable.haya_banner_dot,
                                            dotLayout);
                                }
                            }
                        });
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
            }
        });
    }



    /**
     * Runs on the main thread after the latest request finishes. It stops the spinner, switches to
     * the list or empty view unless that request failed, may schedule the guide, sets the footer,
     * and then redraws.
     */
    private void updateData() {
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mRefreshLayout.setRefreshing(false);

                        if (!requestFailed) {
                            refreshNetwork(true);//有网，刷新ui
                            refreshEmptyUI();
                        }

                        // The guide is tried only when 1 to 10 rooms are loaded; a full first page
                        // of 20 never shows it.
                        if (mList.size() > 0 && mList.size() <= 10) {
                            showHightlightView();
                        }

                        if (hasMore) {
                            roomListAdapter.setFooterState(2);
                        } else {
                            roomListAdapter.setFooterState(3);
                        }

                        roomListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Uses the tab's own empty text and top drawable. The banner is hidden whenever the list is
     * empty, even on the popular tab.
     */
    private void refreshEmptyUI() {
        if (mList.size() == 0) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setText(isPopular ? R.string.str_no_popular_room : R.string.str_no_joined_room);
            ivEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, isPopular ? R.drawable.live_no_popular_room : R.drawable.live_no_joined_room, 0, 0);
            mRecyclerView.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
        } else {
            ivEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mBannerView.setVisibility(isPopular ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * false shows the no-network message and the retry button and hides the list and banner. true
     * restores the list and the tab's banner but does not check for an empty list; updateData
     * follows it with refreshEmptyUI.
     */
    private void refreshNetwork(boolean isNetworkConnection) {
        if (!isNetworkConnection) {
            ivEmpty.setVisibility(View.VISIBLE);
            ivEmpty.setText(R.string.str_no_network_room);
            ivEmpty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.live_no_network_room, 0, 0);
            mRecyclerView.setVisibility(View.GONE);
            mBannerView.setVisibility(View.GONE);
            ivRetry.setVisibility(View.VISIBLE);
        } else {
            ivEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mBannerView.setVisibility(isPopular ? View.VISIBLE : View.GONE);
            ivRetry.setVisibility(View.GONE);
        }
    }

    /**
     * 显示高亮指导view
     */
    private void showHightlightView() {
        if(!isPopular){//首页推荐tab才显示
            return;
        }

        // The flag marks the guide as done; tapping the tip or the five-second dismissal sets it.
        if (SharedPrefUtils.getBoolean(getContext(), "PREF_HOME_HIGH_LIGHT_VIEW", false)) {
            return;
        }

        if (guideScheduled) {
            return;
        }
        guideScheduled = true;
        // The one-second delay gives the grid time to lay out the first item before it is looked
        // up.
        guideDisposables.add(Observable.just(true)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // 高亮 第一个item

                        View childView = mRecyclerView.getLayoutManager().findViewByPosition(0);
                        // When the first item is not laid out (for example, scrolled away), the
                        // flag is cleared so a later updateData can try again.
                        if (childView == null) {
                            guideScheduled = false;
                            return;
                        }
                        int dx = DensityUtils.dp2px(getContext(), -4);
                        hiGuide = new GuideView(getContext())
                                .attach(childView, new int[]{dx, dx},
                                        35,
                                        new GuideTip(
                                                R.layout.haya_home_highlight_view_tips,
                                                0,
                                                3,
                                                new GuideTip.GuideTipPadding(0, DensityUtils.dp2px(getContext(), 40),
                                                        0, 0)
                                        ))
                                .setCancelable(false)
                                .setOnTipClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (ClickUtils.isFastClick()) {
                                            return;
                                        }

                                        if (mList != null) {
                                            mList.size();
                                        }

                                        // Tapping the tip marks the guide done, which also makes
                                        // the pending five-second callback return early.
                                        SharedPrefUtils.putBoolean(getContext(), "PREF_HOME_HIGH_LIGHT_VIEW", true);

                                    }
                                });
                        hiGuide.show();

                        // The dismissal timer starts only after the guide has actually been shown.
                        autoEnterRoomAfter5s();
                    }
                }));
    }

    private void autoEnterRoomAfter5s() {
        guideDisposables.add(Observable.just(true)
                .delay(5000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Already marked done by a tip tap, so nothing is left to do.
                        if (SharedPrefUtils.getBoolean(getContext(), "PREF_HOME_HIGH_LIGHT_VIEW", false)) {
                            return;
                        }

                        if (hiGuide != null) {
                            hiGuide.hide();
                        }

                        if (mList != null) {
                            mList.size();
                        }

                        // Marks the guide done so it is never scheduled again; this flag is also
                        // what SquareFragment.showGuideView waits for.
                        SharedPrefUtils.putBoolean(getContext(), "PREF_HOME_HIGH_LIGHT_VIEW", true);
                    }
                }));
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending delayed callbacks so none touches views after they are destroyed;
        // clear() keeps the container usable, and resetting guideScheduled lets a recreated view
        // schedule again.
        guideDisposables.clear();
        guideScheduled = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in afterInject.
        EventBus.getDefault().unregister(this);
    }
}
