/*
 * Shows the user's coin balance and a two-column grid of purchasable product items, and starts
 * payment for the selected one. afterInject reads the intent extras, fills the grid from the pay
 * service's cached items, requests them when the SKU list is empty, and triggers config, pay-way
 * and balance refreshes. selectPosition is shared by the click listener, the adapter's convert and
 * the confirm button, which hands the chosen item to the pay service's dialog. The balance text is
 * refreshed from the cached user info on start, after an account refresh and on each PayStatus
 * event. onDestroy unregisters from EventBus and may schedule a gold dialog.
 */
package com.belrivex.dorvolio.dorvolio.purchase;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.android.billingclient.api.SkuDetails;
import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.DimenUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.dorvolio.FromSource;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.dialog.SpecialGoldDialog;
import com.belrivex.dorvolio.dorvolio.helper.AccountRefresher;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backButton;
    private TextView tvRemain;
    private TextView tvConfirm;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    /**
     * Replaced by the service's list in afterInject and only used there to decide whether items
     * must be requested.
     */
    private List<SkuDetails> skuList =  new ArrayList<>();

    /**
     * Index into the adapter's data. It starts at 0, so the first item shows as selected, and it
     * is only ever assigned click positions, which are not negative.
     */
    private int selectPosition = 0;
    private LiveProductItem liveProductItem;
    private int from;
    private String anchorUserId;
    private String anchorname;

    /**
     * Bound to the main looper so the delayed dialog in onDestroy runs on the UI thread after this
     * activity is gone.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected int getLayoutId() {
        return R.layout.activity_purchase;
    }

    @Override
    protected void afterInject() {
        // Set on open and cleared again in payFinish.
        UserSessionState.isVideoOn = true;
        anchorUserId = getIntent().getStringExtra("anchorUserId");
        anchorname = getIntent().getStringExtra("anchorname");
        // Defaults to 0 when the extra is missing. It is turned into a source name for every
        // analytics event and passed through to the pay dialog.
        from = getIntent().getIntExtra("from",0);
        // Must be registered before payFinish can receive events. It is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        tvRemain = findViewById(R.id.tv_balance);
        backButton = findViewById(R.id.iv_back);
        tvConfirm = findViewById(R.id.tv_confirm);

        backButton.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);

        skuList = ServiceLocator.getService(IPayService.class).getSkuList();
        List<LiveProductItem> list = ServiceLocator.getService(IPayService.class).getProductItems();
        List<LiveProductItem> cachelist = new ArrayList<>();
        // Only items with showType 0 are listed. The same filter is repeated when items arrive
        // from the network.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).showType == 0) {
                cachelist.add(list.get(i));
            }
        }
        productAdapter = new ProductAdapter(cachelist);

        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));

        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The old holder is deselected before the new one is selected. itemSwitch only
                // reaches holders that are on screen, and convert restores the state for the rest
                // when they are rebound.
                if (selectPosition >= 0) {
                    itemSwitch(selectPosition,false);
                }
                itemSwitch(position,true);
                selectPosition = position;
            }
        });

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 5dp on both sides and 16dp above it.
                outRect.left = DimenUtils.dp2px(mContext,5f);
                outRect.right = DimenUtils.dp2px(mContext,5f);
                outRect.top = DimenUtils.dp2px(mContext,16f);
            }
        });
        if (skuList == null || skuList.isEmpty()) {
            // The callback replaces the grid's data with the filtered response. selectPosition is
            // kept as it is, so it points at the same index in the new list.
            ServiceLocator.getService(IPayService.class).requestGetSkuItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    if (null != productAdapter) {

                       List<LiveProductItem> cachelist = new ArrayList<>();
                        for (int i = 0; i < liveProductItems.size(); i++) {
                            if (liveProductItems.get(i).showType == 0) {
                                cachelist.add(liveProductItems.get(i));
                            }
                        }
                        productAdapter.setNewData(cachelist);
                    }
                }
            });
        }
        reportEvent();
        // Shows the cached balance straight away, before refreshBalance brings a fresh value.
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        if (null != tvRemain && null != userInfoBean) {
            tvRemain.setText(userInfoBean.gold+"");
        }
        ServiceLocator.getService(IPayService.class).queryConifig();
        ServiceLocator.getService(IPayService.class).queryPayWay();
        refreshBalance();
        try {
            // Any exception thrown here is ignored, so the rest of setup has already completed and
            // the activity stays open.
            ServiceLocator.getService(IPayService.class).addSignBuy();
        } catch (Exception e) {
        }
    }
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, which already starts finishing the activity.
        reportExit();
   }
    private void reportExit() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from",FromSource.getSourceName(from));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_out_success", map);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void reportEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from",FromSource.getSourceName(from));
        // String.valueOf turns a missing extra into the text "null" rather than a null map value.
        map.put("anchor_id",String.valueOf(anchorUserId));
        map.put("anchorname",String.valueOf(anchorname));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_open_success", map);
    }
    /**
     * findViewHolderForAdapterPosition returns null for positions that are not laid out, in which
     * case nothing changes here.
     */
    private void itemSwitch(int position,boolean mode) {
        if (null != recyclerView) {
            BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                viewHolder.itemView.setSelected(mode);
                viewHolder.getView(R.id.tv_price).setSelected(mode);
                viewHolder.getView(R.id.tv_amount).setSelected(mode);
            }
        }
    }

    public void logSubscribeEvent(String contentType, String contentData, double orderAmount) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void  payFinish(PayStatus payStatus){
        UserSessionState.isVideoOn = false;
        UserInfoBean userInfoBean = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
        if (null != tvRemain && null != userInfoBean) {
            tvRemain.setText(userInfoBean.gold+"");
        }
    }
    public class ProductAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {
        public ProductAdapter(List<LiveProductItem> data) {
            super(R.layout.home_purchase_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_purchase_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The cell width is half of the screen width minus 74dp, and the height is half of
            // that width. For example, a 1080px screen at density 3 gives 1080 - 222 = 858, so
            // cells of 429 by 214.
            int screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.getContext()) - DimenUtils.dp2px(AppContextHolder.getContext(),74f);
            params.width = screenWidth/2;
            params.height = screenWidth/4;
            view.setLayoutParams(params);

            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, LiveProductItem item) {
            TextView tvFake = (TextView) holder.getView(R.id.tv_amount_fake);
            // The original count is drawn struck through next to the current amount.
            tvFake.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_amount,item.getItemCount()+"");

            if (TextUtils.isEmpty(item.getTitle())) {
                // Writes the fallback title into the item itself, so it stays set for later binds
                // and for the pay dialog.
                item.title = "₹";
            }
            holder.setText(R.id.tv_price,item.getTitle()+item.getPrice());
            // The struck-through original count is shown only when it is nonzero.
            if (item.getItemOrigCount() != 0) {
                holder.setVisible(R.id.tv_amount_fake,true);
                holder.setText(R.id.tv_amount_fake,item.getItemOrigCount()+"");
            } else {
                holder.setVisible(R.id.tv_amount_fake,false);
            }
            // indexOf recovers the item's position in the data so that a recycled holder reflects
            // selectPosition. With equal items it returns the first match.
            holder.itemView.setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_price).setSelected(selectPosition == mData.indexOf(item));
            holder.getView(R.id.tv_amount).setSelected(selectPosition == mData.indexOf(item));

        }
    }

    private void refreshBalance() {
        AccountRefresher.refreshAccount(new AccountRefresher.RefreshCallback() {
            @Override
            public void onSuccess() {
                // The account callback can arrive after the user has left, so views and the dialog
                // are only touched while the activity is alive.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                LoadingDialog.getInstance(mContext).hide();
                UserInfoBean userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;

                if (null != tvRemain && null != userInfo) {
                    tvRemain.setText(userInfo.gold+"");
                }

            }

        });
    }
    @Override
    public void onClick(View v) {
        // Back reports the exit before finishing, as the system back press does.
        if (v.equals(backButton)) {
            reportExit();
            finish();
        } else if (v.equals(tvConfirm)) {
            // Confirm needs a network connection, a selectPosition inside the data and a non-null
            // item. With an empty grid, size 0 is not greater than 0, so it returns here.
            if (!NetworkUtils.isNetworkConnected(mContext)) {
                ToastUtils.showToast(mContext, getString(R.string.str_network_error), 0);
                return;
            }
            if (productAdapter.getData().size() <= selectPosition) {
                return;
            }
            liveProductItem = (LiveProductItem) productAdapter.getItem(selectPosition);
            if (liveProductItem == null) {
                return;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("product_id",liveProductItem.getConfigId());
            map.put("from",FromSource.getSourceName(from));
            map.put("anchor_id",String.valueOf(anchorUserId));
            map.put("anchorname",String.valueOf(anchorname));
            // The click event carries the chosen product's config id along with the source and
            // anchor fields.
            EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_continue_click", map);
            ServiceLocator.getService(IPayService.class).showPayDialog(mContext,liveProductItem,from,anchorUserId,anchorname,null,0);
        }
    }

    @Override
    protected void onDestroy() {
        // Hidden before super so the shared dialog does not outlive this activity.
        LoadingDialog.getInstance(mContext).hide();

        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only users without a purchase are considered.
        if (!UserStore.hasPurchased()) {
            // The first exit only sets the flag; the dialog is shown from the next exit on
            if (PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.showGoldDialogKey,false)) {
                // After 300 ms the dialog is attached to whichever activity AppActivityManager
                // reports as current at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new SpecialGoldDialog(AppActivityManager.getInstance().getCurrentActivity()).show();
                    }
                }, 300);
            } else {
                PrefUtils.putBoolean(AppContextHolder.getContext(),PreferenceKeys.showGoldDialogKey,true);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 999 with non-null data is handled, and its "response"
        // extra is passed to checkThirdOrderStatus.
        if (requestCode == 999) {
            if (data != null) {
                String code = data.getStringExtra("response");
                ServiceLocator.getService(IPayService.class).checkThirdOrderStatus(code);
            }
        }
    }
}
