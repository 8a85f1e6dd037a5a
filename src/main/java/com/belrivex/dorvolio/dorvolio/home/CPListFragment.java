/*
 * Shows a paged list of FindSweetiesBean entries in a RecyclerView through AnchorStarAdapter, with
 * pull-to-refresh, scroll-triggered load-more and a no-network view with a retry button. Each load
 * goes through getData, which sends pageNo and pageSize and uses isRequestList to allow one
 * request at a time. On success it either replaces mList or appends to it, skipping repeated uids.
 * Its onFinish calls updateData, which sets the spinner, the empty and no-network views and the
 * footer on the main thread. EventBus events trigger a refresh after payment (PayStatus), a retry
 * (CountHolder) and single-row status updates (EventBusBaseData); the fragment registers in
 * afterInject and unregisters in onDestroy.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.PermissionNames;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.event.CountHolder;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.FindSweetiesBean;
import com.belrivex.dorvolio.dorvolio.widget.CustomSwipeRefreshLayout;
import com.belrivex.dorvolio.dorvolio.widget.recyclerview.LoadMoreListener;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Paged CP list with pull-to-refresh and load-more
 */
public class CPListFragment extends BaseFragment {

    /**
     * Request kinds passed to getData. Only personFefresh turns on the swipe spinner;
     * personFefresh and autoFresh replace the list when a page comes back non-empty, while
     * loadMore appends to it.
     */
    public static final int personFefresh = 1;
    public static final int autoFresh = 2;
    public static final int loadMore = 3;

    private RecyclerView mRecyclerView;
    private CustomSwipeRefreshLayout mRefreshLayout;
    private AnchorStarAdapter roomListAdapter;
    /**
     * Set to false only by a null or empty page; while false, load-more does nothing, and
     * updateData chooses footer state 2 when true or 3 when false.
     */
    private boolean hasMore = true;
    private TextView tv_empty, ivRetry;
    /**
     * 1-based page index sent with every request; refreshData and the auto-refresh task reset it
     * to 1, and load-more adds one to it.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * Auto-refresh period in milliseconds, so 30000 means every 30 seconds.
     */
    private int refreshTime = 30000;
    /**
     * The adapter holds this same list, so every change to it must be followed by a notify call;
     * anchorIds keeps the uids already in mList so later pages can skip them.
     */
    private List<FindSweetiesBean> mList = new ArrayList<>();
    private List<String> anchorIds = new ArrayList<>();
    private Handler mHandler = new Handler();
    /**
     * Set just before a request and cleared in each of its callbacks; while it is true, getData
     * and load-more return early, so this fragment has at most one list request in flight.
     */
    public boolean isRequestList;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs a show event each time the fragment becomes visible to the user; any exception is
        // printed and swallowed so a change in visibility cannot crash the fragment.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                EventTracker.getInstance().track("CpListFragmentShow", null);

            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Runs as a field initializer, so it holds the stored user info from when the fragment was
     * constructed, not later changes.
     */
    UserInfoBean mUserInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
    private LinearLayout dotLayout;
    private String userId;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_list;
    }


    @Override
    protected void afterInject(View view) {
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Requires an arguments bundle to be set; a fragment created without one fails here.
        isPopular = getArguments().getBoolean("isPopular");

        RegisterBean registerBean = UserStore.getRegister(getContext());
        if (registerBean != null && registerBean.userInfo != null) {
            userId = registerBean.userInfo.userId;
        }


        tv_empty = view.findViewById(R.id.tv_empty);

        ivRetry = view.findViewById(R.id.tv_retry);

        // The retry tap does not reload directly: it posts a CountHolder that onNetRetry receives.
        // Taps that come too quickly are dropped.
        ivRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                EventBus.getDefault().post(new CountHolder(0));
            }
        });

        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#6D28FF"));
        mRecyclerView = view.findViewById(R.id.rv_room_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // The adapter is built before the scroll listener is attached and before setAdapter,
        // because onLoadMore uses roomListAdapter.
        initRoomListAdapter();
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.logWithTag("OkHttpResult", "onLoadMore  " + hasMore);
                // Load-more shows footer state 1 and advances pageNo before sending. If fewer than
                // 10 distinct uids are loaded, it returns after advancing the counter without
                // sending a request.
                if (hasMore) {
                    if (isRequestList) {
                        return;
                    }
                    roomListAdapter.setFooterState(1);
                    pageNo += 1;
                    if (anchorIds.size() < 10) {
                        return;
                    }
                    getData(loadMore);
                    Logger.logWithTag("queryCpList", "loadMore  ");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is turned off while scrolling and stays on only when fewer than
                // 12 rows are laid out. onScrollTop turns it back on, so a downward swipe in the
                // middle of a long list scrolls instead of refreshing.
                mRefreshLayout.setEnabled(false);
                if (recyclerView.getChildCount() < 12) {
                    mRefreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollTop() {
                Logger.logWithTag("OkHttpResult", "mRefreshLayout true");
                mRefreshLayout.setEnabled(true);
            }
        });
        mRecyclerView.setAdapter(roomListAdapter);
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            refreshNetwork(false);
        } else {
            getData(personFefresh);
        }

    }

    /**
     * auto Refresh every refreshTime milliseconds (anchors only)
     */
    private void AutoRefresh() {
        // Only for anchors. The runnable posts itself again every refreshTime milliseconds even
        // while the fragment is stopped, so polling resumes after onResume; each run resets to
        // page 1 and replaces the list.
        if (UserStore.isAnchor()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNo = 1;
                    if (!isStop) {
                        getData(autoFresh);
                    }
                    mHandler.postDelayed(this, refreshTime);
                }
            }, refreshTime);
        }
    }

    private void initRoomListAdapter() {
        roomListAdapter = new AnchorStarAdapter(mList, new AnchorStarAdapter.StarActionListener() {
            @Override
            public void onLoadMore() {
                // The adapter's own load-more action scrolls the list back to the first row.
                mRecyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onStarAction(int type, FindSweetiesBean info) {
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    return;
                }
            }
        });
    }

    /**
     * Set by onStop and cleared by onResume; only the auto-refresh task reads it.
     */
    boolean isStop = false;

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    public void onStop() {
        isStop = true;
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus msg) {
        // Runs on the main thread after a payment status event and reloads the first page.
        refreshData();

    }

    private void refreshData() {
        // Resets the footer and pageNo before the request, so the personFefresh result replaces
        // the list instead of being appended.
        roomListAdapter.setFooterStateSilently(2);
        pageNo = 1;
        getData(personFefresh);
        Logger.logWithTag("queryCpList", "refreshData  ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetRetry(CountHolder countHolder) {
        // When offline the no-network view stays as it is; when online it is hidden before the
        // request is sent.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            return;
        }
        refreshNetwork(true);
        getData(personFefresh);
    }


    /**
     * check location permission
     *
     * @return whether the location permission is granted
     */
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(mContext, PermissionNames.locationPermission);
    }

    /**
     * requests location information when the permission is granted
     */
    @SuppressLint("MissingPermission")
    private void getLocationInfo() {
        // Runs at the start of every getData call, even offline, but only once location permission
        // has been granted.
        if (hasLocationPermission()) {
            new LocationHelper().requestLocation(mContext);
        }
    }


    private void getData(final int isFean) {
        getLocationInfo();
        // The offline branch returns before isRequestList is set, so a later call can still send a
        // request.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            refreshNetwork(false);
            mRefreshLayout.setRefreshing(false);
            return;
        }
        if (isRequestList) {
            return;
        }
        isRequestList = true;
        // Fake mode is switched on only while the list is empty and is switched off after a
        // successful response.
        if (mList.size() == 0) {
            roomListAdapter.setFakeMode(true);
        }
        if (personFefresh == isFean) {
            mRefreshLayout.setRefreshing(true);
        }
        UserBaseAo bean = new UserBaseAo();
        bean.pageNo = pageNo;
        bean.pageSize = pageSize;
        bean.userId = UserStore.getUserId();
        bean.scene = 0;
        // Copies the request kind into a final local so the anonymous callback can read it.
        // Example: after a load-more of 30 items where 5 uids are already in anchorIds, only 25
        // rows are appended.
        final int freshType = isFean;
        HomeRequests.loadCpList(bean,
                new RetrofitCallback<List<FindSweetiesBean>>() {
                    @Override
                    public void onSuccess(List<FindSweetiesBean> cpListBean) {
                        isRequestList = false;
                        // A null or empty page ends paging and leaves the current list as it is.
                        if (null == cpListBean || cpListBean.size() <= 0) {
                            hasMore = false;
                            Map<String, Integer> map = new HashMap<>();
                        } else {
                            if (freshType == autoFresh || freshType == personFefresh) {
                                mList.clear();
                                anchorIds.clear();
                                roomListAdapter.notifyDataSetChanged();
                            }
                            // This branch runs only for a non-empty page, so this sets hasMore to
                            // true; only an empty page stops paging.
                            hasMore = cpListBean.size() > 0;
                            for (int i = 0; i < cpListBean.size(); i++) {
                                // Items whose uid is already listed are skipped, but their state
                                // is still stored in the shared extraParams map keyed by uid.
                                if (!anchorIds.contains(cpListBean.get(i).uid)) {
                                    anchorIds.add(cpListBean.get(i).uid);
                                    mList.add(cpListBean.get(i));
                                }
                                UserSessionState.extraParams.put(cpListBean.get(i).uid, String.valueOf(cpListBean.get(i).state));
                            }
                        }
                        roomListAdapter.setFakeMode(false);
                    }


                    @Override
                    public void onException(Throwable ex) {
                        isRequestList = false;
                        super.onException(ex);
                    }

                    @Override
                    public void onNoNetWork() {
                        super.onNoNetWork();
                        isRequestList = false;
                    }


                    @Override
                    public void onError(int code, String msg) {
                        super.onError(code, msg);
                        isRequestList = false;
                        refreshNetwork(false);

                    }


                    @Override
                    public void onFinish() {
                        // Screen updates happen here, once the request is done, through updateData
                        // rather than in onSuccess.
                        super.onFinish();
                        isRequestList = false;
                        updateData();
                    }

                }
        );


    }


    private boolean isPopular;

    private void updateData() {
        // Observing a single value on the main-thread scheduler runs the view updates on the main
        // thread, whatever thread called onFinish.
        Single.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isComplete) throws Exception {
                        mRefreshLayout.setRefreshing(false);
                        // The list view is shown first; refreshEmptyUI then shows the empty text
                        // instead if mList has no rows.
                        refreshNetwork(true);
                        refreshEmptyUI();


                        if (hasMore) {
                            roomListAdapter.setFooterStateSilently(2);
                        } else {
                            roomListAdapter.setFooterStateSilently(3);
                        }
                        roomListAdapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * 刷新空页面的UI信息，当空时为空提示，非空时为主播列表页
     */
    private void refreshEmptyUI() {
        if (mList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            tv_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * update network which ui show
     */
    private void refreshNetwork(boolean state) {
        // false shows the empty view with the no-network text, icon and retry button and hides the
        // list. true hides the empty view and retry button but does not reset the text or icon.
        if (!state) {
            tv_empty.setVisibility(View.VISIBLE);
            tv_empty.setText(R.string.str_no_network_room);
            tv_empty.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.live_no_network_room, 0, 0);
            mRecyclerView.setVisibility(View.GONE);
            ivRetry.setVisibility(View.VISIBLE);
        } else {
            tv_empty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            ivRetry.setVisibility(View.GONE);
        }
    }



    /**
     * 接收EventBus消息，更新主播状态
     *
     * @param eventPost event carrying the anchor status update
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPostEvent(EventBusBaseData eventPost) {
        // Handles only anchor status updates. The status is stored in extraParams under the
        // event's "id", while the row is found by comparing userId. The status is passed as the
        // payload so the adapter can rebind just that row.
        if (eventPost.KEY.equals(EventBusBaseData.anchorStatusUpdate)) {
            if (null == mList) {
                return;
            }
            String userId = eventPost.map.get("userId");
            String status = eventPost.map.get("status");
            String id = eventPost.map.get("id");
            UserSessionState.extraParams.put(id, status);
            int updatePosition = -1;
            for (int i = 0; i < mList.size(); i++) {
                FindSweetiesBean kModel = mList.get(i);
                if (kModel.userId.equals(userId)) {
                    updatePosition = i;
                    break;
                }
            }
            roomListAdapter.notifyItemChanged(updatePosition, status);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus and removes every pending handler callback (a null token
        // matches all of them), which stops the auto-refresh loop.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }


}
