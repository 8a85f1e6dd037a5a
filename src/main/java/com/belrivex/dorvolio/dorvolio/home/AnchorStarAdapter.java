/*
 * Shows a list of users with a load-more footer, or six placeholder cells while fakeMode is on. In
 * normal mode there is one row per FindSweetiesBean plus a trailing footer whose look follows
 * footerState; in fakeMode every position is a placeholder and the data is ignored. Row binds
 * paint avatar, name, affinity and an online dot, wire a message button that opens an IM
 * conversation, and open VideoViewPagerActivity on a tap. Payload binds only update the dot. Both
 * bind paths write the shown state back into the bean, so after binding starList holds 0 for
 * non-VIP users.
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.dynamicload.framework.util.AppContextHolder;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.dorvolio.R;
import com.belrivex.dorvolio.dorvolio.home.data.FindSweetiesBean;
import com.belrivex.dorvolio.dorvolio.home.data.QueryStatusListBean;

import java.util.ArrayList;
import java.util.List;

public class AnchorStarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_FAKE and TYPE_FAKE_EXTRA hold the same value, 3, so a view type of 3 always yields a
     * placeholder holder.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_FAKE = 3;
    public static final int TYPE_FAKE_EXTRA = 3;
    private final int itemViewType = TYPE_ITEM; //typeNormal
    private final int footerViewType = TYPE_FOOTER;    //typeFooter
 
    private List<FindSweetiesBean> starList;
    private StarActionListener listener;

    // 1 加载中，2 默认，3 没有更多
    private int footerState = 2;

    /**
     * When true, getItemCount returns 6 and every position is a placeholder, whatever starList
     * holds.
     */
    private boolean fakeMode = false;

    public AnchorStarAdapter(List<FindSweetiesBean> starList, StarActionListener listener) {
        this.starList = starList;
        this.listener = listener;
        // requestOptions is already set here because field initializers run before the constructor
        // body, even though the field is declared lower down. The result of transforms is assigned
        // back, applying a centre crop and then 6 dp rounded corners.
        this.requestOptions = this.requestOptions.transforms(new CenterCrop(), new RoundedCorners(DimenUtils.dp2px(AppContextHolder.getContext(), 6)));
    }

    /**
     * Redraws the whole list because switching mode changes both the item count and every view
     * type.
     */
    public void setFakeMode(boolean value) {
        fakeMode = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (fakeMode) {
            return TYPE_FAKE;
        }
        // The last position is the footer. With 5 stars getItemCount is 6, so position 5 (5 + 1 ==
        // 6) is the footer and positions 0 to 4 are rows. An empty list shows only the footer.
        return (position + 1 == getItemCount()) ? footerViewType : itemViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A view type outside the three known values leaves holder null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cp_list_item, parent, false);
            holder = new StarHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            holder = new FooterHolder(view);
        } else if (viewType == TYPE_FAKE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_room_list_fake_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Placeholders are square, each side half of the screen width less 30 dp. For example,
            // a 1080-pixel screen with 30 dp at 90 pixels gives (1080 - 90) / 2 = 495 pixels per
            // side.
            params.height = params.width = (ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - DimenUtils.dp2px(AppContextHolder.getContext(), 30)) / 2;
            view.setLayoutParams(params);
            holder = new FakeItemHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // Payloads are expected to hold the new state as a String; for example, "2" shows the
        // offline dot. The inner catch drops a payload that is not a numeric String. The outer
        // catch drops the cast or lookup failure when the payload targets the footer or a
        // placeholder.
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position);
        }else {
            try {
                StarHolder viewholder = (StarHolder) holder;
                final FindSweetiesBean star = starList.get(position);
                try {
                    // The parsed state is stored in the bean, so a later full bind paints the same
                    // state. A state other than 0, 1, 2 or 4 is stored but leaves the dot
                    // unchanged.
                    star.state = Integer.parseInt((String) payloads.get(0));
                    if (!UserStore.isVip()) {
                        star.state = 0;
                    }
                    if(star.state == 0){
                        viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_with_border);
                    }
                    else if(star.state == 1){
                        viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_busy_with_border);
                    }
                    else if(star.state == 2){
                        viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_off_with_border);
                    }
                    else if(star.state == 4){
                        viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_with_border);
                    }

                } catch (Exception e) {

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof StarHolder) {
            final StarHolder viewholder = (StarHolder) holder;
            final FindSweetiesBean star = starList.get(i);
            // A null bean is skipped, leaving the row's views untouched.
            if (star != null && !fakeMode) {
                ImageLoader.loadAvatarBoy(viewholder.avatarView, star.headImg);
                viewholder.nameView.setText(star.nickname);
                viewholder.tv_qinmi.setText(String.valueOf(star.affinity));
                viewholder.messageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user's name and avatar are registered with the IM service before the
                        // conversation opens, using uid as the IM user id and the current activity
                        // as host.
                        ServiceLocator.getService(IRongIMService.class).setUserInfoProvider(star.uid, star.nickname, star.headImg);
                        ServiceLocator.getService(IRongIMService.class).startConversation(AppActivityManager.getInstance().getCurrentActivity(), star.uid, star.nickname);
                    }
                });
                // This overwrites the bean's own state, so the 0 stays in starList even if the
                // user becomes VIP before the list is reloaded.
                if (!UserStore.isVip()) {
                    star.state = 0;
                }
                if(star.state == 0){
                    viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_with_border);
                }
                else if(star.state == 1){
                    viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_busy_with_border);
                }
                else if(star.state == 2){
                    viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_off_with_border);
                }
                else if(star.state == 4){
                    viewholder.onlineDot.setBackgroundResource(R.drawable.live_dateu_online_dot_with_border);
                }
                viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo(star);
                    }
                });
            }
        } else if (holder instanceof FooterHolder) {
            FooterHolder viewholder = (FooterHolder) holder;
            // State 2 uses INVISIBLE rather than GONE so the footer keeps its height. Any other
            // value leaves both views as the recycled footer last had them.
            switch (footerState) {
                case 1:
                    viewholder.progressBar.setVisibility(View.VISIBLE);
                    viewholder.noMoreView.setVisibility(View.GONE);
                    break;
                case 2:
                    viewholder.progressBar.setVisibility(View.INVISIBLE);
                    viewholder.noMoreView.setVisibility(View.GONE);
                    break;
                case 3:
                    viewholder.progressBar.setVisibility(View.GONE);
                    viewholder.noMoreView.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (holder instanceof FakeItemHolder) {
            FakeItemHolder vh = (FakeItemHolder) holder;
        }
    }

    /**
     * Opens the viewer on just this user: a one-entry list whose only item is also passed as
     * nowItem, both as Gson JSON, started from AppActivityManager's current activity.
     */
    private void openVideo(FindSweetiesBean star){
        QueryStatusListBean queryStatusListBean = new QueryStatusListBean();
        queryStatusListBean.userId = star.userId;
        queryStatusListBean.uid = star.uid;
        queryStatusListBean.headImg = star.headImg;
        queryStatusListBean.appId = star.appId;
        List<QueryStatusListBean> statusBeans = new ArrayList<>();
        statusBeans.add(queryStatusListBean);
        Intent intent = new Intent(AppActivityManager.getInstance().getCurrentActivity(), VideoViewPagerActivity.class);
        intent.putExtra("nowItem", new Gson().toJson(queryStatusListBean));
        intent.putExtra("list", new Gson().toJson(statusBeans));
        AppActivityManager.getInstance().getCurrentActivity().startActivity(intent);
        UserSessionState.pendingRequestId = "AnchorStarFragment";
    }

    /**
     * The extra slot in normal mode is the footer, so an empty list still returns 1.
     */
    @Override
    public int getItemCount() {
        if (fakeMode) {
            return 6;
        }
        return starList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // In a grid the footer takes a whole row, and every other cell, placeholders included,
            // takes one span. The lookup is set only when the RecyclerView already has a
            // GridLayoutManager at attach time.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == footerViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The footer sits at getItemCount() - 1, so only that cell is rebound. In fakeMode that index
     * is the sixth placeholder, so the new state shows only once fakeMode is off.
     */
    public void setFooterState(int state) {
        footerState = state;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Stores the state without notifying; it shows the next time the footer is bound, such as
     * after a full data change.
     */
    public void setFooterStateSilently(int state) {
        footerState = state;
    }

    RequestOptions requestOptions = new RequestOptions();

    public interface StarActionListener {
        void onStarAction(int id, FindSweetiesBean star);

        void onLoadMore();
    }

    /**
     * Looks up its views once per inflated row. Its itemView field shadows the ViewHolder field of
     * the same name and holds the same view.
     */
    private class StarHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView avatarView;
        TextView nameView;
        TextView tv_qinmi;
        ImageView badgeView;
        View viewbg;
        View onlineDot;
        ImageView messageButton;
        ImageView callButton;

        StarHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.iv_head_pic);
            nameView = itemView.findViewById(R.id.tv_name);
            messageButton = itemView.findViewById(R.id.iv_message);
            callButton = itemView.findViewById(R.id.iv_call);
            onlineDot = itemView.findViewById(R.id.view_onlie);
            tv_qinmi = itemView.findViewById(R.id.tv_qinmi);
        }
    }

    private class FakeItemHolder extends RecyclerView.ViewHolder {
        FakeItemHolder(View itemView) {
            super(itemView);
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView noMoreView;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_loading);
            noMoreView = itemView.findViewById(R.id.tv_no_more);
        }
    }
}
