/*
 * Shows a vertically paged, one-card-per-screen list of star profiles loaded from
 * HomeRequests.loadStarList in pages of 30, with pull-to-refresh and load-more. refreshData
 * replaces the list and loadMore appends to it, skipping userIds already held in listIds; both
 * then run deleteReportPerson, which drops rows whose vsId or userId appears in the stored report
 * lists and rebinds the adapter. EventBus events registered in afterInject update a single row's
 * status dot through a string payload, rebind every row, log a status mismatch or rerun the report
 * filter. The fragment and its adapter share mData, listIds and pageNo, and the UserStore.isVip()
 * check decides what each card shows.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseFragment;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.widget.SpacingItemDecoration;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.api.HomeRequests;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;
import com.dynamicload.framework.context.AppContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 明星 fragment
 */
public class AnchorStarFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PagerSnapHelper snapHelper;
    private LinearLayoutManager layoutManager;
    /**
     * Binds each row from a DorvolioRoomBean: a full bind goes through convert to bindRoom, and a
     * bind that carries a payload redraws only the status dot and the call icon.
     */
    BaseQuickAdapter adapter = new BaseQuickAdapter(R.layout.item_anchor_star_list) {
        @Override
        protected void convert(BaseViewHolder e_, Object o) {
            bindRoom(e_, (DorvolioRoomBean) o);
        }

        // Routes every payload-aware bind through bindWithPayloads so that
        // notifyItemChanged(position, status) in getPostEvent avoids a full rebind.
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
            bindWithPayloads((BaseViewHolder) holder, position, payloads);
        }

        // With no payload, falls back to the two-argument onBindViewHolder, which ends in convert
        // and bindRoom; otherwise payloads.get(0) must be a numeric status string, because it is
        // cast to String and parsed.
        public void bindWithPayloads(@NonNull BaseViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                // partial update carrying the new status
                DorvolioRoomBean DorvolioRoomBean = (DorvolioRoomBean) AnchorStarFragment.this.adapter.getData().get(position);
                // Writes the parsed status back into the row's bean so that a later full bind
                // shows the same value; a non-numeric payload makes parseInt throw here.
                DorvolioRoomBean.status = Integer.parseInt((String) payloads.get(0));
                // Non-VIP users always see status 0; the model keeps its real status.
                int status = UserStore.isVip() ? DorvolioRoomBean.status : 0;
                // Maps status to a dot: 0 and 4 share the online drawable, 1 is busy and 2 is off;
                // for example a VIP seeing status 1 gets the busy dot, while a non-VIP always gets
                // the online dot. Any other value leaves the dot the recycled view already had.
                switch (status) {
                    case 0:
                        holder.getView(R.id.iv_dot_state)
                                .setBackgroundResource(R.drawable.live_dateu_online_dot);
                        break;
                    case 1:
                        holder.getView(R.id.iv_dot_state)
                                .setBackgroundResource(R.drawable.live_dateu_online_dot_busy);
                        break;
                    case 2:
                        holder.getView(R.id.iv_dot_state)
                                .setBackgroundResource(R.drawable.live_dateu_online_dot_off);
                        break;
                    case 4:
                        holder.getView(R.id.iv_dot_state)
                                .setBackgroundResource(R.drawable.live_dateu_online_dot);
                        break;
                }
                //是否显示绿色1v1免费标签
                if (DorvolioRoomBean.getFreeCardState()) {
                    holder.setImageResource(R.id.iv_call,
                            R.drawable.iv_popular_bottom_right_freecall);
                } else {
                    holder.setImageResource(R.id.iv_call,
                            R.drawable.iv_popular_bottom_right);
                }
            }
        }

        // Does the full bind: rounded avatar with radius 24, name, age as ", 25", price as
        // "30/min", free-call icon, click routing, VIP-only price views and the status dot.
        protected void bindRoom(BaseViewHolder holder,
                            DorvolioRoomBean DorvolioRoomBean) {
            ImageLoader.loadRoundedImage((ImageView) holder.getView(R.id.iv_head_pic), DorvolioRoomBean.headImg,
                    24);
            holder.setText(R.id.tv_name, DorvolioRoomBean.nickName);
            holder.setText(R.id.tv_age, ", " + String.valueOf(DorvolioRoomBean.age));
            holder.setText(R.id.tv_link_price, DorvolioRoomBean.price + "/min");
            if (DorvolioRoomBean.getFreeCardState()) {
                holder.setImageResource(R.id.iv_call,
                        R.drawable.iv_popular_bottom_right_freecall);
            } else {
                holder.setImageResource(R.id.iv_call,
                        R.drawable.iv_popular_bottom_right);
            }
            // Rows without a videoUrl open the personal page; rows with one open
            // VideoViewPagerActivity holding a one-item list built from the row.
            holder.getView(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(DorvolioRoomBean.videoUrl)) {
                        ActivityLauncher.startPersonalActivity(AnchorStarFragment.this.getActivity(),
                                DorvolioRoomBean.userId, false, DorvolioRoomBean.appId, "pupularfragment");
                    } else {
                        //有视频的话直接进入视频
                        QueryStatusListBean bean = new QueryStatusListBean();
                        bean.userId = DorvolioRoomBean.userId;
                        bean.uid = DorvolioRoomBean.vsId;
                        bean.headImg = DorvolioRoomBean.cover;
                        bean.appId = DorvolioRoomBean.appId;
                        List<QueryStatusListBean> list = new ArrayList<>();
                        list.add(bean);
                        // Both extras carry the same bean as JSON, "nowItem" on its own and "list"
                        // as a single-element array, so the pager opens with one page. The
                        // activity is started from AppActivityManager's current activity, not from
                        // this fragment.
                        Intent intent = new Intent(AppActivityManager.getInstance().getCurrentActivity(),
                                VideoViewPagerActivity.class);
                        intent.putExtra("nowItem", new Gson().toJson(bean));
                        intent.putExtra("list", new Gson().toJson(list));
                        AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
                        // Records this fragment's simple class name, "AnchorStarFragment", in
                        // UserSessionState.pendingRequestId after the video screen is launched.
                        UserSessionState.pendingRequestId = AnchorStarFragment.class.getSimpleName();
                    }
                }
            });

            // Both branches set visibility explicitly, because recycled views can carry the other
            // user type's state.
            if (!UserStore.isVip()) {
                holder.getView(R.id.tv_link_price).setVisibility(View.GONE);
                holder.getView(R.id.tv_bean_bottom_left).setVisibility(View.GONE);
            }else {
                holder.getView(R.id.tv_link_price).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_bean_bottom_left).setVisibility(View.VISIBLE);
            }

            // Non-VIP users see status 0; the bean keeps the server value.
            int status = UserStore.isVip() ? DorvolioRoomBean.status : 0;
            switch (status) {
                case 0:
                    holder.getView(R.id.iv_dot_state)
                            .setBackgroundResource(R.drawable.live_dateu_online_dot);
                    break;
                case 1:
                    holder.getView(R.id.iv_dot_state)
                            .setBackgroundResource(R.drawable.live_dateu_online_dot_busy);
                    break;
                case 2:
                    holder.getView(R.id.iv_dot_state)
                            .setBackgroundResource(R.drawable.live_dateu_online_dot_off);
                    break;
                case 4:
                    holder.getView(R.id.iv_dot_state)
                            .setBackgroundResource(R.drawable.live_dateu_online_dot);
                    break;
            }
        }
    };

    /**
     * userIds of every row loaded since the last refresh; loadMore checks it to drop duplicates
     * across pages, and refreshData clears it.
     */
    public List<String> listIds = new ArrayList<>();

    /**
     * Backing list for the adapter; the request callbacks, the event handler and
     * deleteReportPerson all mutate it in place rather than replacing it.
     */
    public List<DorvolioRoomBean> mData = new ArrayList<>();
    /**
     * Page of the next request: refreshData resets it to 1 and loadMore increments it before each
     * request.
     */
    private int pageNo = 1;

    /**
     * Sends the "AnchorStarFragmentShow" analytics event each time the fragment becomes visible;
     * any exception from the tracker is caught and printed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                EventTracker.getInstance().onEvent("AnchorStarFragmentShow", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_anchor_star_list;
    }

    @Override
    protected void afterInject(View view) {
        super.afterInject(view);
        // Registration here pairs with unregister in onDestroy; without it getPostEvent receives
        // no events.
        EventBus.getDefault().register(this);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // PagerSnapHelper makes a fling settle on exactly one card.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 8 dp converted to pixels is passed as the last two spacing values of the item
        // decoration; the first two are 0.
        int margin = ScreenUtils.dp2px(AppContextHolder.getContext(), 8);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, margin, margin));
        // The request is asynchronous, so its callback lands after the adapter and listeners below
        // are attached.
        refreshData();
        mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor("#D35AFF"));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshData();
            }
        });
        // Attaches the adapter to the RecyclerView and hands it mData, so the callbacks and event
        // handlers can refresh it through notify calls; the empty layout shows while there are no
        // rows.
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(mData);
        adapter.setEmptyView(R.layout.haya_status_empty);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, recyclerView);
    }

    /**
     * Reloads page 1 and replaces everything shown, also clearing the duplicate-tracking ids.
     */
    public void refreshData() {
        pageNo = 1;
        UserBaseAo baseAo = new UserBaseAo();
        baseAo.pageNo = pageNo;
        baseAo.pageSize = 30;
        baseAo.querySign = 1;
        baseAo.userId = UserStore.getUserId();
        // "ALL" is the default and means no language filter, so lang is set only for a specific
        // stored language.
        String language = PrefUtils.getString(mContext, PreferenceKeys.listLanguageKey, "ALL");
        if (!language.equals("ALL")) {
            baseAo.lang = language;
        }
        // underReview is the inverse of the pay service's switch: pay switch off sends underReview
        // true.
        baseAo.underReview = !ServiceLocator.getService(IPayService.class).isPaySwitch();
        HomeRequests.loadStarList(baseAo, new RetrofitCallback<List<DorvolioRoomBean>>() {
            @Override
            public void onSuccess(List<DorvolioRoomBean> data) {
                // Clears the rows and ids even when data is null, so a null success empties the
                // list. Each new row's userId goes into listIds and its status into
                // UserSessionState.extraParams, keyed by uid.
                if (mData != null) {
                    mData.clear();
                }
                listIds.clear();
                if (adapter != null && data != null) {
                    mData.addAll(data);
                    for (int i = 0; i < mData.size(); i++) {
                        listIds.add(mData.get(i).userId);
                        UserSessionState.extraParams.put(mData.get(i).uid, String.valueOf(mData.get(i).status));
                    }
                }
                // Rebinds the adapter to the refilled mData, then the report filter removes
                // blocked rows and notifies again.
                adapter.setNewData(mData);
                deleteReportPerson();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Requests the next page with the same filters as refreshData; pageNo stays incremented even
     * if the request fails.
     */
    private void loadMore() {
        pageNo++;
        UserBaseAo baseAo = new UserBaseAo();
        baseAo.pageNo = pageNo;
        baseAo.pageSize = 30;
        baseAo.querySign = 1;
        baseAo.userId = UserStore.getUserId();
        String language = PrefUtils.getString(mContext, PreferenceKeys.listLanguageKey, "ALL");
        if (!language.equals("ALL")) {
            baseAo.lang = language;
        }
        baseAo.underReview = !ServiceLocator.getService(IPayService.class).isPaySwitch();
        HomeRequests.loadStarList(baseAo, new RetrofitCallback<List<DorvolioRoomBean>>() {
            // Set only in onSuccess, so onFinish can tell a delivered response from a failed one.
            private boolean delivered;

            @Override
            public void onSuccess(List<DorvolioRoomBean> data) {
                delivered = true;
                if (adapter != null) {
                    // An empty or null page ends load-more for good, and true is passed to
                    // loadMoreEnd.
                    if (data == null || data.size() == 0) {
                        adapter.loadMoreEnd(true);
                        adapter.loadMoreComplete();
                    } else {
                        // Walks backwards so that data.remove(i) never shifts an unvisited index.
                        // For example, with page [A,B,A] and A not yet in listIds: i=2 adds A, i=1
                        // adds B, and i=0 removes the earlier A, leaving [B,A]. Statuses are
                        // stored in extraParams even for dropped duplicates.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            UserSessionState.extraParams.put(data.get(i).uid, String.valueOf(data.get(i).status));
                            if (listIds.contains(data.get(i).userId)) {
                                data.remove(i);
                            } else {
                                listIds.add(data.get(i).userId);
                            }
                        }
                        // Appends the new rows; deleteReportPerson then filters them and calls
                        // notifyDataSetChanged.
                        mData.addAll(data);
                        adapter.loadMoreComplete();
                        deleteReportPerson();
                    }
                }
            }

            // When no success was delivered, marks the load-more as failed so the adapter offers a
            // retry instead of spinning.
            @Override
            public void onFinish() {
                super.onFinish();
                if (!delivered && adapter != null) {
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Runs on the main thread; the handler is chosen by messageEvent.KEY.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPostEvent(EventBusBaseData messageEvent) {
        if (messageEvent.KEY.equals(EventBusBaseData.anchorStatusUpdate)) {
            if (mData != null) {
                // anchorStatusUpdate: updates only the first row with a matching userId, and the
                // status string must be numeric. The early return skips the other branches.
                String userId = messageEvent.map.get("userId");
                String status = messageEvent.map.get("status");
                int position = -1;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).userId.equals(userId)) {
                        position = i;
                        mData.get(i).status = Integer.parseInt(status);
                        break;
                    }
                }
                if (position != -1) {
                    // The raw status string becomes the payload that bindWithPayloads reads as
                    // payloads.get(0).
                    adapter.notifyItemChanged(position, status);
                }
                return;
            }
            // 更新1v1聊天按钮
        } else if (messageEvent.KEY.equals(EventBusBaseData.refreshFreeLinkState)) {
            // A full rebind lets bindRoom reread getFreeCardState for every row's call icon.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if (messageEvent.KEY.equals(EventBusBaseData.requestLinkRefreshState)) {
            // 仅当主播最新状态与列表中的状态不同时记录日志
            if (mData != null && UserSessionState.onlineState != null) {
                // Compares UserSessionState.onlineState with the matching rows and breaks on the
                // first mismatch; the only effect is the log line below, and the list is not
                // changed.
                boolean needRefresh = false;
                for (int i = 0; i < mData.size(); i++) {
                    if (mData.get(i).userId.equals(UserSessionState.onlineState.userId)) {
                        if (mData.get(i).status == UserSessionState.onlineState.status) {
                            // 不需要刷新
                        } else {
                            // 需要刷新
                            needRefresh = true;
                            break;
                        }
                    }
                }
                if (needRefresh) {
                    Logger.logWithTag("needRefresh", "need " + needRefresh);
                }
            }
        } else if (TextUtils.equals(messageEvent.KEY, EventBusBaseData.ReprotEvent)) {
            // A report event reruns the filter, so a newly reported row disappears without a
            // reload.
            deleteReportPerson();
        }
    }


    /**
     * Removes rows whose vsId is in the stored report vsId list, then rows whose userId is in the
     * stored report userId list. Both lists are read from preferences as JSON string arrays, and
     * the null checks cover a list that fails to parse.
     */
    private void deleteReportPerson() {
        String vsIdList = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportVsIdListKey, "");
        List<String> vsIds = new Gson().fromJson(vsIdList, new TypeToken<List<String>>() {
        }.getType());
        if (vsIds != null && mData.size() > 0) {
            if (vsIds.size() > 0) {
                // Backward iteration keeps the unvisited indices valid when a row is removed.
                for (int i = mData.size() - 1; i >= 0; i--) {
                    for (String reportFailedVsId : vsIds) {
                        // After a removal at the last index, later ids in the inner loop would
                        // read past the end; the size check skips them. For example, with size 3
                        // and i=2 removed, the size becomes 2 and 2 > 2 fails.
                        if (mData.size() > i
                                && TextUtils.equals(mData.get(i).vsId, reportFailedVsId)) {
                            mData.remove(i);
                        }
                    }
                }
            }
            // Notifies whenever vsIds parsed and mData was non-empty, even if nothing matched.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // Same backward scan with the same bound check, matching on userId instead of vsId.
        String ids = PrefUtils.getString(AppContextHolder.getContext(), PreferenceKeys.reportUserIdListKey, "");
        List<String> userIds = new Gson().fromJson(ids, new TypeToken<List<String>>() {
        }.getType());
        if (userIds != null && userIds.size() > 0) {
            if (mData.size() > 0) {
                for (int i = mData.size() - 1; i >= 0; i--) {
                    for (String userId : userIds) {
                        if (mData.size() > i
                                && TextUtils.equals(mData.get(i).userId, userId)) {
                            mData.remove(i);
                        }
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in afterInject, so the bus stops delivering events
        // to this fragment.
        EventBus.getDefault().unregister(this);
    }
}
