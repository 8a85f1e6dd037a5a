/*
 * Shows a two-column grid of purchasable item packs, keeps one cell highlighted, and on confirm
 * opens a PurchaseConfirmPopup for the chosen pack. Items come from PurchaseManager; when its
 * cached SkuDetails list is empty, product items are requested and pushed into the adapter. The
 * balance is reloaded on every onResume and on each PayFinishEvent, which depends on the EventBus
 * registration made in initView and dropped in onDestroy. A payment result arrives in
 * onActivityResult as a JSON "response" extra and leads either to success reporting, a
 * PayFinishEvent and finish, or to failure reporting with a toast.
 */
package com.telritix.metu.metu.purchase;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.bytedance.applog.tracker.Tracker;
import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.metu.R;
import com.telritix.metu.metu.event.PayFinishEvent;
import com.telritix.metu.metu.helper.PostLoginTracker;
import com.telritix.metu.metu.purchase.data.AccountApi;
import com.telritix.metu.metu.purchase.data.AccountAo;
import com.telritix.metu.metu.purchase.data.AccountDetail;
import com.telritix.metu.metu.purchase.data.LiveProductItem;
import com.telritix.metu.metu.widget.LoadingDialog;
import com.telritix.service.metu.ReportUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvRemain;
    private TextView tvConfirm;

    /**
     * Only used to decide whether product items must be requested; the empty list assigned here is
     * replaced in initView.
     */
    private List<SkuDetails> skuList = new ArrayList<>();
    private PurchaseAdapter adapter;
    /**
     * Index of the highlighted cell, shared by the click listener, the adapter's convert and
     * onClick; starting at 0 preselects the first item.
     */
    private int selectPosition = 0;
    private String anchorUserId;
    private String anchorname;
    private RecyclerView recyclerView;
    private int from;

    /**
     * Set only when the confirm button is pressed; onActivityResult needs it for product_id and
     * returns early while it is null.
     */
    private LiveProductItem liveProductItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_purchase;
    }

    @Override
    protected void initView() {
        anchorUserId = getIntent().getStringExtra("anchorUserId");
        anchorname = getIntent().getStringExtra("anchorname");
        from = getIntent().getIntExtra("from",0);
        // Needed so payFinish receives PayFinishEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        tvRemain = findViewById(R.id.tv_balance);
        ivBack = findViewById(R.id.iv_back);
        tvConfirm = findViewById(R.id.tv_confirm);

        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);

        // The grid is built from getProductItems, while skuList is only checked below for
        // emptiness.
        skuList = PurchaseManager.getInstance().getSkuDetailsList();
        List<LiveProductItem> liveProductItems = PurchaseManager.getInstance().getProductItems();

        adapter = new PurchaseAdapter(liveProductItems);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext,2));
        // Selection is changed on the live view holders instead of notifying the adapter; tapping
        // cell 3 while cell 0 is selected clears cell 0, highlights cell 3 and stores 3.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                if(selectPosition>=0){
                    itemSwitch(selectPosition,false);
                }
                itemSwitch(position,true);
                selectPosition = position;
            }
        });

        // Adds 5dp left and right and 16dp above each cell, with no bottom offset; onDraw adds no
        // drawing of its own.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);

            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DensityUtils.dp2px(mContext,5);
                outRect.right = DensityUtils.dp2px(mContext,5);
                outRect.top = DensityUtils.dp2px(mContext,16);
            }
        });

        // When no SkuDetails are cached, fresh product items replace the adapter's data on
        // success; the adapter check guards a callback arriving late.
        if(skuList==null||skuList.isEmpty()){
            PurchaseManager.getInstance().requestProductItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    if(adapter!=null)
                        adapter.setNewData(liveProductItems);
                }
            });
        }

        reportEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back key and the back arrow in onClick both report the exit event, so each way out is
        // counted once.
        reportExit();
    }

    private void reportExit() {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", ReportUtils.getFromName(from));
        EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_out_success",params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns to the foreground, for example after
        // a payment screen closes.
        requestRemain();
    }

    private void reportEvent() {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", ReportUtils.getFromName(from));
        // String.valueOf turns a missing extra into the text "null" instead of putting a null
        // value in the map.
        params.put("anchor_id", String.valueOf(anchorUserId));
        params.put("anchorname", String.valueOf(anchorname));
        EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_open_success",params);
    }

    /**
     * findViewHolderForAdapterPosition returns null for cells without a current view holder, and
     * then nothing changes here; convert applies the stored selection when such a cell is bound
     * later.
     */
    private void itemSwitch(int position,boolean isSelect) {

        if(recyclerView!=null){
            BaseViewHolder helper = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if(helper!=null){
                helper.itemView
                        .setSelected(isSelect);
                helper.getView(R.id.tv_price).setSelected(isSelect);
                helper.getView(R.id.tv_amount).setSelected(isSelect);
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 22222 that carry an Intent are handled; every other result
        // is ignored.
        if(requestCode == 22222 && data != null){
            HashMap<String, String> params = new HashMap<>();
            if(liveProductItem==null){
                return;
            }
            params.put("product_id",liveProductItem.getConfigId());
            params.put("from", ReportUtils.getFromName(from));
            params.put("payment_method","ptm_app");
            params.put("anchor_id", String.valueOf(anchorUserId));
            params.put("anchorname", String.valueOf(anchorname));

            String s = data.getStringExtra("response");
            // Without a "response" extra neither a success nor a failure event is logged.
            if(s == null) return;
            try {
                JSONObject jsonObject =  new JSONObject(s);
                String status = jsonObject.optString("STATUS");
                // Success needs a non-empty STATUS containing "SUCCESS"; any other value,
                // including a missing STATUS, takes the failure branch.
                if(!TextUtils.isEmpty(status)&&status.contains("SUCCESS")){
                    EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_pay_success",params);
                    String orderID = jsonObject.optString("ORDERID");
                    String currency = jsonObject.optString("CURRENCY");
                    // optDouble yields NaN when TXNAMOUNT is missing, and that NaN is passed on to
                    // the purchase logging.
                    double TXNAMOUNT = jsonObject.optDouble("TXNAMOUNT");
                    logSubscribeEvent(orderID,currency,TXNAMOUNT);
                    // Posting PayFinishEvent reaches every registered subscriber, including
                    // payFinish here, before this screen finishes.
                    EventBus.getDefault().post(new PayFinishEvent(false));
                    finish();
                }else {
                    params.put("reason",data.getStringExtra("nativeSdkForMerchantMessage"));
                    EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_pay_failed",params);
                    Toast.makeText(this,data.getStringExtra("nativeSdkForMerchantMessage")
                            +data.getStringExtra("response"),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                // A "response" that is not valid JSON is reported and shown exactly like a failed
                // payment.
                params.put("reason",data.getStringExtra("nativeSdkForMerchantMessage"));
                EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_pay_failed",params);
                Toast.makeText(this,data.getStringExtra("nativeSdkForMerchantMessage")
                        +data.getStringExtra("response"),Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Logs the "Subscribe" event with the amount and order data, then forwards amount and currency
     * to PostLoginTracker; an empty currency or the literal text "null" falls back to INR.
     */
    public void logSubscribeEvent(String orderID, String currency, double amount) {

        Bundle param = new Bundle();
        if (TextUtils.isEmpty(currency) || "null".equals(currency)) {
            currency = "INR";
        }

        param.putString("fb_order_id", orderID);
        param.putString("fb_currency", currency);
        EventTracker.getInstance().onKVEvent(mContext,"Subscribe", amount, param);
        PostLoginTracker.logPurchase(amount,currency);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayFinishEvent event) {
        requestRemain();
    }


    /**
     * Loads the account for the current user and shows its gold value as the balance; without user
     * info the request goes out with userId left unset.
     */
    private void requestRemain() {
        AccountAo accountAo = new AccountAo();
        UserManager userManager = UserManager.getInstance(this);
        UserInfoBean user = userManager.userInfo;
        if (user != null) {
            accountAo.userId = user.userId;
        }

        AccountApi.getAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(final AccountDetail accountDetail) {
                // Update the balance on the main thread
                Observable.just(true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {

                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // The callback can run after the views or data are gone, so the
                                // update is skipped when either is null.
                                if(tvRemain!=null&&accountDetail!=null)
                                    tvRemain.setText(accountDetail.gold+"");
                            }
                        });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.getInstance(mContext).hide();
            }
        });

    }


    /**
     * Inner class so convert can read the activity's selectPosition.
     */
    public class PurchaseAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public PurchaseAdapter(List<LiveProductItem> itemList) {
            super(R.layout.haya_purchase_item, itemList);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int viewType) {

            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.haya_purchase_item, viewGroup, false);
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            // Cell size comes from screen width minus 74dp: on a 1080px screen at density 3, 1080
            // - 222 = 858, so a cell is 429px wide and 214px high after integer division.
            int width = ScreenUtils.getScreenWidth(ContextHolder.getContext()) - DensityUtils.dp2px(ContextHolder.getContext(), 74);
            layoutParams.width = width/2;
            layoutParams.height = width/4;
            v.setLayoutParams(layoutParams);
            return new BaseViewHolder(v);
        }

        @Override
        protected void convert(BaseViewHolder helper, LiveProductItem item) {
            // Strike through the original amount
            TextView tvFake = helper.getView(R.id.tv_amount_fake);
            tvFake.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            helper.setText(R.id.tv_amount, item.getItemCount()+"")
            .setText(R.id.tv_price, item.getTitle() + item.getPrice() );
            // An original count of 0 means no struck-through old amount is shown.
            if(item.getItemOrigCount() != 0){
                helper.setVisible(R.id.tv_amount_fake,true);
                helper.setText(R.id.tv_amount_fake, item.getItemOrigCount()+"");
            }else {
                helper.setVisible(R.id.tv_amount_fake,false);
            }

            // Selection is recomputed on every bind from indexOf, so recycled cells get the right
            // state; equal items all compare against the index of the first one.
            helper.itemView.setSelected(PurchaseActivity.this.selectPosition == mData.indexOf(item));
            helper.getView(R.id.tv_price).setSelected(PurchaseActivity.this.selectPosition == mData.indexOf(item));
            helper.getView(R.id.tv_amount).setSelected(PurchaseActivity.this.selectPosition == mData.indexOf(item));
        }

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(v.equals(ivBack)) {
            reportExit();
            finish();
        }else if(v.equals(tvConfirm)){
            if(!NetworkUtils.isNetworkAvailable(mContext)){
                ToastUtils.show(mContext,getString(R.string.str_network_error),0);
                return;
            }
            // Stops when the list is empty or the stored index is past its end, for example after
            // setNewData delivered fewer items.
            if(adapter.getData().size()<= selectPosition){
                return;
            }
            // Kept in the field so onActivityResult can report the same product once the payment
            // returns.
            liveProductItem = adapter.getItem(selectPosition);
            if(liveProductItem == null) return;
            HashMap<String, String> params = new HashMap<>();
            params.put("product_id",liveProductItem.getConfigId());
            params.put("from", ReportUtils.getFromName(from));
            params.put("anchor_id", String.valueOf(anchorUserId));
            params.put("anchorname", String.valueOf(anchorname));
            EventTracker.getInstance().onKVEvent(mContext,"MetU_Diamonds_continue_click",params);

            PurchaseConfirmPopup popup = new PurchaseConfirmPopup(mContext,liveProductItem,from,anchorUserId,anchorname);
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // The popup receives the analytics parameters only after it is shown.
            popup.setData(params);

        }
    }

    @Override
    protected void onDestroy() {
        // Hides any open LoadingDialog before teardown, then unregisters so no PayFinishEvent
        // reaches the destroyed activity.
        LoadingDialog.getInstance(mContext).hide();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
