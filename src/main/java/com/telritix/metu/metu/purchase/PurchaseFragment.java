/*
 * Shows a grid of purchasable diamond products and the account's gold balance, and hands the
 * chosen product to a confirmation popup. afterInject reads the anchor id, anchor name and source
 * code from the arguments, registers on the EventBus, and builds the grid from PurchaseManager's
 * cached product list. When that list is empty it fetches one, then requests the balance and logs
 * the open event. Tapping a cell moves selectPosition, which convert also reads when rebinding
 * cells, and the confirm button opens PurchaseConfirmPopup for that item. Any PayFinishEvent,
 * including the one posted after a successful external payment result, pops this fragment off the
 * back stack, and onDestroy unregisters from the bus.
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.android.billingclient.api.SkuDetails;
import com.bytedance.applog.tracker.Tracker;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.telritix.metu.common.base.BaseFragment;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.R;
import com.telritix.metu.metu.event.PayFinishEvent;
import com.telritix.metu.metu.helper.PostLoginTracker;
import com.telritix.metu.metu.purchase.data.AccountAo;
import com.telritix.metu.metu.purchase.data.AccountApi;
import com.telritix.metu.metu.purchase.data.AccountDetail;
import com.telritix.metu.metu.purchase.data.LiveProductItem;
import com.telritix.service.metu.ReportUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView tvConfirm;
    private TextView tvRemain;
    private ImageView mBtnClose;
    private PurchaseAdapter adapter;
    /**
     * Adapter index of the highlighted product. It starts at 0, so the first item is preselected,
     * and the confirm button buys whatever item sits at this index.
     */
    private int selectPosition = 0;
    private List<SkuDetails> skuList;
    private String anchorUserId;
    private String anchorname;
    /**
     * Product last handed to the confirm popup; onActivityResult reads its config id when
     * reporting the payment outcome.
     */
    private LiveProductItem liveProductItem;
    private GridLayoutManager layoutManager;
    /**
     * Grid column count: 3 when there are more than four products, otherwise 2. The adapter also
     * divides the cell width by it.
     */
    private int count;
    /**
     * Source code taken from the arguments; ReportUtils.getFromName turns it into the "from" value
     * of every analytics event here.
     */
    private int from;

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // ClickUtils.isFastClick gates out rapid repeated taps before any other check runs.
        if (ClickUtils.isFastClick()) return;
        if (v.equals(tvConfirm)) {
            // The network check comes before the selection is read, so an offline tap only shows a
            // toast and logs nothing.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtils.show(mContext, getContext().getString(R.string.str_network_error), 0);
                return;
            }
            liveProductItem = (LiveProductItem) adapter.getItem(selectPosition);
            // A null item ends the click quietly, for example when the product list is still empty
            // while its request is pending.
            if (liveProductItem == null) {
                return;
            }
            // The same map is logged as the continue click and then handed to the popup through
            // setData.
            HashMap<String, String> map = new HashMap<>();
            map.put("product_id", liveProductItem.getConfigId());
            map.put("from", ReportUtils.getFromName(from));
            map.put("anchor_id", String.valueOf(anchorUserId));
            map.put("anchorname", String.valueOf(anchorname));
            EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_continue_click", map);

            PurchaseConfirmPopup confirmPopup = new PurchaseConfirmPopup(mContext, liveProductItem, from, anchorUserId, anchorname);
            // The decor view only supplies the window; Gravity.BOTTOM with zero offsets places the
            // popup at the bottom edge of the screen.
            confirmPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            confirmPopup.setData(map);
        }
    }

    /**
     * Logged only from the background view's click handler, just before the fragment pops itself.
     */
    private void reportExit() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", ReportUtils.getFromName(from));
        EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_out_success", map);
    }

    /**
     * Called once, at the end of afterInject.
     */
    private void reportEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", ReportUtils.getFromName(from));
        map.put("anchor_id", String.valueOf(anchorUserId));
        map.put("anchorname", String.valueOf(anchorname));
        EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_open_success", map);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the external payment app
        if (requestCode == 22222) {
            // Only a non-null result intent is handled; a null intent produces neither a log nor a
            // toast.
            if (null != data) {
                HashMap<String, String> map = new HashMap<>();
                // The product id comes from the item stored when the confirm popup was opened.
                map.put("product_id", liveProductItem.getConfigId());
                map.put("from", ReportUtils.getFromName(from));
                map.put("payment_method","ptm_app");
                map.put("anchor_id", String.valueOf(anchorUserId));
                map.put("anchorname", String.valueOf(anchorname));
                // The "response" extra carries a JSON string; if it is absent, nothing is logged.
                String msg = data.getStringExtra("response");
                if (msg == null) return;
                try {
                    JSONObject json = new JSONObject(msg);
                    String status = json.optString("STATUS");
                    // Success is decided by substring, so any STATUS containing "SUCCESS" counts;
                    // for example, "PAY_SUCCESS" passes, while an empty or other status takes the
                    // failure branch.
                    if (!TextUtils.isEmpty(status) && status.contains("SUCCESS")) {
                        EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_pay_success", map);
                        // optDouble yields NaN when TXNAMOUNT is missing or not numeric, and that
                        // value is passed on as the price.
                        logSubscribeEvent(json.optString("ORDERID"), json.optString("CURRENCY"), json.optDouble("TXNAMOUNT"));
                        // The event also reaches this fragment's own payFinish, which closes it.
                        EventBus.getDefault().post(new PayFinishEvent(false));
                    } else {
                        map.put("reason", data.getStringExtra("nativeSdkForMerchantMessage"));
                        EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_pay_failed", map);
                        Toast.makeText(mContext,
                                data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"),
                                Toast.LENGTH_SHORT).show();


                    }
                } catch (Exception e) {
                    // A response that is not valid JSON lands here and is reported exactly like a
                    // non-success status.
                    e.printStackTrace();
                    map.put("reason", data.getStringExtra("nativeSdkForMerchantMessage"));
                    EventTracker.getInstance().onKVEvent(mContext, "MetU_Diamonds_pay_failed", map);
                    Toast.makeText(mContext,
                            data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends a "Subscribe" event with the price as its value and the order id and currency in a
     * Bundle, then forwards the price and currency to PostLoginTracker.
     */
    public void logSubscribeEvent(String orderId, String currency, double price) {
        Bundle params = new Bundle();
        // optString turns a JSON null into the text "null", so that case is handled the same as an
        // empty currency and falls back to "INR".
        if (TextUtils.isEmpty(currency) || "null".equals(currency)) {
            currency = "INR";
        }
        params.putString("fb_order_id", orderId);
        params.putString("fb_currency", currency);
        EventTracker.getInstance().onKVEvent(mContext, "Subscribe", price, params);
        PostLoginTracker.trackPurchase(price, currency);

    }

    @Override
    protected void afterInject(View view) {
        super.afterInject(view);

        // The fragment must be created with an arguments Bundle holding these keys; "from"
        // defaults to 0 when absent.
        Bundle bundle = getArguments();
        anchorUserId = bundle.getString("anchorUserId");
        anchorname = bundle.getString("anchorname");
        from = bundle.getInt("from",0);
        // The isRegistered guard keeps a repeated afterInject from registering twice, which
        // EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View imgBackGround = view.findViewById(R.id.img_background);
        imgBackGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                reportExit();;
                getFragmentManager().popBackStack();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_pop_purchase);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvRemain = (TextView) view.findViewById(R.id.tv_balance);
        mBtnClose = (ImageView) view.findViewById(R.id.iv_close);
        mBtnClose.setOnClickListener(this);

        skuList = PurchaseManager.getInstance().getSkuList();

        // The manager's cached list may be null or empty on first open; the request further down
        // fills the adapter in that case.
        List<LiveProductItem> liveProductItemList = PurchaseManager.getInstance().getProductList();
        adapter = new PurchaseAdapter(liveProductItemList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // The old cell is cleared before the tapped one is highlighted. itemSwitch only
                // reaches cells on screen; convert restores the right state for the others when
                // they rebind.
                if (selectPosition >= 0) {
                    // 取消上次选中
                    itemSwitch(selectPosition, false);
                }
                itemSwitch(position, true);
                selectPosition = position;
            }
        });

        // Column rule example: 6 products give 3 columns, 4 give 2, and a null list keeps 2.
        count = 2;
        if (liveProductItemList != null) {
            count = liveProductItemList.size() > 4 ? 3 : 2;
        }
        layoutManager = new GridLayoutManager(mContext, count);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each cell gets 5dp on the left and right and 10dp on top, converted to pixels
                // for the device density.
                outRect.left = DensityUtils.dp2px(mContext, 5);
                outRect.right = DensityUtils.dp2px(mContext, 5);
                outRect.top = DensityUtils.dp2px(mContext, 10);
            }
        });
        if (liveProductItemList == null || liveProductItemList.isEmpty()) {
            PurchaseManager.getInstance().requestProductList(mContext ,new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> list) {
                    // A null list leaves the previous column count in place.
                    if (adapter != null) {
                        if (null != list) {
                            count = list.size() > 4 ? 3 : 2;
                        }
                        // The span count is set before the data so that new cells are laid out,
                        // and sized in onCreateDefViewHolder, with the new column count.
                        layoutManager.setSpanCount(count);
                        adapter.setNewData(list);
                    }
                }
            });
        }
        // Both the balance request and the open event run on every afterInject.
        requestRemain();
        reportEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayFinishEvent payFinishEvent) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles the selected state of a cell and its price and amount texts directly.
     * findViewHolderForAdapterPosition returns null for cells not currently laid out, and then
     * nothing changes here.
     */
    private void itemSwitch(int position, boolean isSelect) {
        if (recyclerView != null) {
            BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.setSelected(isSelect);
                holder.getView(R.id.tv_price).setSelected(isSelect);
                holder.getView(R.id.tv_amount).setSelected(isSelect);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popview_purchase;
    }

    /**
     * Fetches the account of the logged-in user; with no user info, the request goes out with
     * accountAo.userId left unset.
     */
    private void requestRemain() {
        AccountAo accountAo = new AccountAo();
        UserInfoBean userInfoBean = UserManager.getInstance(mContext).userInfo;
        if (userInfoBean != null) {
            accountAo.userId = userInfoBean.userId;
        }

        AccountApi.getAccountDetail(accountAo, new RetrofitCallback<AccountDetail>() {
            @Override
            public void onSuccess(final AccountDetail accountDetail) {
                // observeOn(mainThread) moves the text update onto the main thread, whichever
                // thread the callback runs on.
                Observable.just(true).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                updateRemain((Boolean) o);
                            }

                            private void updateRemain(Boolean b) throws Exception {
                                if (tvRemain == null || accountDetail == null) {
                                    return;
                                }
                                // Shows the gold count as plain text (gold 120 shows "120") and
                                // posts the AccountDetail so other bus subscribers receive the new
                                // balance.
                                tvRemain.setText("" + accountDetail.gold);
                                EventBus.getDefault().post(accountDetail);
                            }
                        });
            }
        });
    }

    /**
     * Binds each LiveProductItem to a cell and sizes the cells from the screen width and the
     * fragment's current column count.
     */
    public class PurchaseAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public PurchaseAdapter(List<LiveProductItem> data) {
            super(R.layout.haya_purchase_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.haya_purchase_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Example: on a 1080px-wide screen at 3x density, 84dp is 252px, leaving 828px; with 3
            // columns each cell is 276px wide, and the height is 828 / 4 = 207px regardless of the
            // column count.
            int width = ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 84f);
            layoutParams.width = width / count;
            layoutParams.height = width / 4;
            view.setLayoutParams(layoutParams);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, LiveProductItem item) {
            TextView textView = helper.getView(R.id.tv_amount_fake);
            // The original amount is drawn struck through and is shown only when getItemOrigCount
            // is non-zero.
            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            helper.setText(R.id.tv_amount, "" + item.getItemCount());
            // Title and price are joined with no separator between them.
            helper.setText(R.id.tv_price, item.getTitle() + item.getPrice());
            int originCount = item.getItemOrigCount();
            if (originCount != 0) {
                helper.setVisible(R.id.tv_amount_fake, true);
                helper.setText(R.id.tv_amount_fake, "" + item.getItemOrigCount());
            } else {
                helper.setVisible(R.id.tv_amount_fake, false);
            }
            // Selection is recomputed at bind time by comparing selectPosition with indexOf, so
            // recycled cells show the right highlight; if items are equal, indexOf matches the
            // first of them.
            helper.itemView.setSelected(selectPosition == mData.indexOf(item));
            helper.getView(R.id.tv_price).setSelected(selectPosition == mData.indexOf(item));
            helper.getView(R.id.tv_amount).setSelected(selectPosition == mData.indexOf(item));
        }
    }
}
