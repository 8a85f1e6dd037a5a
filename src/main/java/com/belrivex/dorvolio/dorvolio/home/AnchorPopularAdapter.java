/*
 * Binds popular-host rows and handles taps on them. Full binds reach convert, which hands each
 * bean to bindRoom. Payload binds go through the three-argument onBindViewHolder into
 * bindWithPayloads, which only repaints the online dot. Both paths read UserStore.isVip() at bind
 * time and show any status as 0 for non-VIP users, so a change in VIP state shows only after a
 * rebind. A tap either opens the host's personal page or opens VideoViewPagerActivity with a
 * one-entry list, and records this adapter's name in UserSessionState.pendingRequestId.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.belrivex.dorvolio.common.widget.BaseViewHolder;
import com.google.gson.Gson;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioRoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds DorvolioRoomBean rows into one of three layouts, chosen by item type. Online state, price
 * and the bottom-left tag are shown only to VIP users.
 */
public class AnchorPopularAdapter extends BaseMultiItemQuickAdapter<DorvolioRoomBean, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, DorvolioRoomBean item) {
        bindRoom(helper, (DorvolioRoomBean) item);
    }

    /**
     * Expects the first payload to be a status number written as a String; for example, "1"
     * repaints the dot as busy. A payload that is not a String or does not parse throws inside the
     * try and is dropped, leaving the row unchanged. Statuses other than 0, 1, 2 and 4 also leave
     * the dot as it was. With no payloads the whole row is rebound instead.
     */
    public void bindWithPayloads(@NonNull BaseViewHolder holder,
                                 int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            try {
                String type = (String) payloads.get(0);
                int status = Integer.parseInt(type);
                if (!UserStore.isVip()) {
                    status = 0;
                }
                switch (status) {
                    case 4:
                        holder.getView(R.id.iv_dot_state)
                                .setBackgroundResource(R.drawable.live_dateu_online_dot);
                        break;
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
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Visibility and images are set in both branches of each choice because holders are recycled
     * between rows, and a view left untouched would keep what the previous row set.
     */
    protected void bindRoom(BaseViewHolder viewholder, DorvolioRoomBean item) {
        DorvolioRoomBean room = item;
        // Non-VIP users see status 0; the bean held in mData keeps its real status.
        int status = UserStore.isVip() ? room.status : 0;
        ImageView iv_example_host = viewholder.getView(R.id.iv_example_host);
        ImageLoader.loadRoundedImage(viewholder.getView(R.id.iv_head_pic), room.headImg, 16);
        viewholder.setText(R.id.tv_name, room.nickName);
        viewholder.setText(R.id.tv_age, ", " + room.age);
        // Incomes above 1000 are shown divided by 1000 with a K suffix; an income of exactly 1000
        // still prints in full.
        if (room.income > 1000) {
            viewholder.setText(R.id.tv_coins, room.income / 1000 + "K");
        } else {
            viewholder.setText(R.id.tv_coins, String.valueOf(room.income));
        }
        // Price and bottom-left tag are hidden for non-VIP users, but the price text below is
        // still written, so it is current if the views are shown later.
        if (!UserStore.isVip()) {
            viewholder.getView(R.id.tv_link_price).setVisibility(View.GONE);
            viewholder.getView(R.id.tv_bean_bottom_left).setVisibility(View.GONE);
        } else {
            viewholder.getView(R.id.tv_link_price).setVisibility(View.VISIBLE);
            viewholder.getView(R.id.tv_bean_bottom_left).setVisibility(View.VISIBLE);
        }
        viewholder.setText(R.id.tv_link_price, room.price + "/min");
        if (room.getFreeCardState()) {
            viewholder.setImageResource(R.id.iv_call, R.drawable.iv_popular_bottom_right_freecall);
        } else {
            viewholder.setImageResource(R.id.iv_call, R.drawable.iv_popular_bottom_right);
        }
        // A new listener capturing this row's bean is set on every bind, so a recycled view opens
        // the row it currently shows.
        viewholder.getView(R.id.ll_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows without a video URL go to the personal page, using mContext (the Activity
                // given to the constructor) and the source tag passed there.
                if (TextUtils.isEmpty(room.videoUrl)) {
                    ActivityLauncher.startPersonalActivity(mContext, room.userId, false, room.appId, "pupularfragment");
                    return;
                }
                // Otherwise the viewer gets a single-entry list built from the room: vsId becomes
                // uid, and the cover, not the head image, becomes headImg. Both extras are Gson
                // JSON strings, and the activity is started from AppActivityManager's current
                // activity rather than mContext.
                QueryStatusListBean queryStatusListBean = new QueryStatusListBean();
                queryStatusListBean.userId = room.userId;
                queryStatusListBean.uid = room.vsId;
                queryStatusListBean.headImg = room.cover;
                queryStatusListBean.appId = room.appId;
                List<QueryStatusListBean> statusBeans = new ArrayList<>();
                statusBeans.add(queryStatusListBean);
                Intent intent = new Intent(AppActivityManager.getInstance().getCurrentActivity(), VideoViewPagerActivity.class);
                intent.putExtra("nowItem", new Gson().toJson(queryStatusListBean));
                intent.putExtra("list", new Gson().toJson(statusBeans));
                AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
                // Set after startActivity, marking this adapter as the source of the pending
                // request.
                UserSessionState.pendingRequestId = "AnchorPopularAdapter";
            }
        });
        iv_example_host.setVisibility(room.starFlag == 0 ? View.GONE : View.VISIBLE);
        switch (status) {
            case 4:
                viewholder.getView(R.id.iv_dot_state)
                        .setBackgroundResource(R.drawable.live_dateu_online_dot);
                break;
            case 0:
                viewholder.getView(R.id.iv_dot_state)
                        .setBackgroundResource(R.drawable.live_dateu_online_dot);
                break;
            case 1:
                viewholder.getView(R.id.iv_dot_state)
                        .setBackgroundResource(R.drawable.live_dateu_online_dot_busy);
                break;
            case 2:
                viewholder.getView(R.id.iv_dot_state)
                        .setBackgroundResource(R.drawable.live_dateu_online_dot_off);
                break;
        }
        // Logs the number of child views of the attached RecyclerView on every bind.
        Logger.logWithTag("position", "chilCount  " + getRecyclerView().getChildCount());
    }


    /**
     * Scans mData from the start and compares with equals, returning the first matching index, or
     * -1 when the bean is absent or mData is empty.
     */
    private int indexOfBean(DorvolioRoomBean item) {
        int i = 0;
        for (Object parent : mData) {
            if (parent.equals(item)) {
                return i;
            } else
                i++;
        }
        return -1;
    }

    /**
     * Routes every bind through bindWithPayloads, so payload updates never reach convert, and
     * empty payloads fall back to the two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, List payloads) {
        BaseViewHolder helper = (BaseViewHolder) holder;
        bindWithPayloads(helper, position, payloads);
    }


    /**
     * mContext is set to the given Activity for the personal-page launch. Each item type id maps
     * to its own layout, and a bean's item type picks which of the three is inflated; bindRoom
     * then binds the same view ids in each.
     */
    public AnchorPopularAdapter(List<DorvolioRoomBean> data, Activity mContext) {
        super(data);
        this.mContext = mContext;
        addItemType(10001, R.layout.item_anchor_popular_list1);
        addItemType(10002, R.layout.item_anchor_popular_list2);
        addItemType(10003, R.layout.item_anchor_popular_list3);
    }

}
