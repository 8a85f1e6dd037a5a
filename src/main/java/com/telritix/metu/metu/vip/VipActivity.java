/*
 * Shows a paid-membership screen: a horizontal row of products, a banner of membership features
 * and a confirm button that opens a pay dialog. When the dialog creates an order, launchPaytm
 * starts an external payment app for a result, and onActivityResult reads its JSON response to
 * mark the user as VIP or to report the failure. The field selectPosition is shared by the item
 * click handler, itemSwitch and the adapter's convert, so the highlighted card is always the
 * product that gets bought. The activity registers on EventBus in initViews and unregisters in
 * onDestroy, and logs analytics events for page open, continue click, payment result and exit.
 */
package com.telritix.metu.metu.vip;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.ContextHolder;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.vivashow.library.commonutils.ScreenUtils;
import com.quvideo.vivashow.library.commonutils.DensityUtils;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.telritix.metu.common.analytics.EventTracker;
import com.telritix.metu.common.base.BaseActivity;
import com.telritix.metu.common.image.ImageLoader;
import com.telritix.metu.common.user.UserCache;
import com.telritix.metu.common.user.UserInfoBean;
import com.telritix.metu.common.user.UserManager;
import com.telritix.metu.common.user.UserState;
import com.telritix.metu.common.widget.CamdyImageView;
import com.telritix.metu.R;
import com.telritix.metu.metu.DialogHelper;
import com.telritix.metu.metu.MineNavigator;
import com.telritix.metu.metu.event.ConfigRefreshEvent;
import com.telritix.metu.metu.event.PayFinishEvent;
import com.telritix.metu.metu.guide.GuideSearchActivity;
import com.telritix.metu.metu.helper.PostLoginTracker;
import com.telritix.metu.metu.home.data.BannerInfo;
import com.telritix.metu.metu.purchase.PurchaseManager;
import com.telritix.metu.metu.purchase.data.AccountApi;
import com.telritix.metu.metu.purchase.data.CloseRobotPayAo;
import com.telritix.metu.metu.purchase.data.LiveProductItem;
import com.telritix.metu.metu.purchase.data.Order;
import com.telritix.metu.metu.widget.LoadingDialog;
import com.telritix.service.metu.ReportUtils;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: vip 支付页面
 **/

public class VipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private CamdyImageView confirmButton;
    private RecyclerView recyclerView;
    private TextView tipView;
    private TextView copyContentView;
    private VipPagerBanner bannerPager;

    /**
     * Its item layout and selection drawing depend on selectPosition, so it is declared as an
     * inner class of this activity.
     */
    private VipActivity.VipProductAdapter productAdapter;

    /**
     * Starts at 1 because the first two products are swapped when loaded, so the product first
     * returned at index 0 is preselected in the second slot. The value -1 is never assigned, but
     * the click handler guards against negative values.
     */
    private int selectPosition = 1;
    /**
     * Entry-point code from the launching intent; it picks the banner page and is sent with every
     * analytics event through ReportUtils.getFromName.
     */
    private int from;
    private String anchorId;
    private String anchorname;
    /**
     * Product chosen at the last confirm click; onActivityResult needs it for the product_id and
     * skips reporting when it is still null.
     */
    private LiveProductItem liveProductItem;
    public  String fromTag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initViews() {
        // Runs before the views are looked up, so `from` and the anchor fields are already set
        // when the first analytics event fires.
        readIntentParams();
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.iv_back);
        confirmButton = findViewById(R.id.tv_confirm);
        tipView = findViewById(R.id.tv_tip);
        bannerPager = findViewById(R.id.viewpager_tip);
        copyContentView = findViewById(R.id.tv_copy_content);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Lets payFinish and refreshConfig receive events on the main thread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        List<LiveProductItem> data = PurchaseManager.getInstance().getProductList();
        productAdapter = new VipProductAdapter(data);
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Clears the old highlight before setting the new one, so only one card shows as
                // selected.
                if (selectPosition >= 0) {
                    itemSwitch(selectPosition, false);
                }

                itemSwitch(i, true);
                selectPosition = i;
            }

        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
                super.onDraw(canvas, recyclerView, state);
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Only the first card gets a 5dp left inset and only the last a 5dp right inset.
                // With each card one third of the screen width minus 10dp, three cards plus these
                // two insets fill the row exactly.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dp2px(mContext, 5f);
                }

                if (parent.getChildAdapterPosition(view) == productAdapter.getItemCount() - 1) {
                    outRect.right = DensityUtils.dp2px(mContext, 5f);
                }

                outRect.top = DensityUtils.dp2px(mContext, 8f);
            }
        });
        recyclerView.setAdapter(productAdapter);
        // With no cached products, a loading dialog is shown and the list is fetched. Either way
        // the first two entries are swapped, which needs at least two products in the list.
        if (data.size() == 0) {
            DialogHelper.showLoading(this);
            PurchaseManager.getInstance().loadProducts(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    Collections.swap(liveProductItems, 0, 1);
                    if (productAdapter != null) {
                        productAdapter.setNewData(liveProductItems);
                    }

                }
            });
        } else {
            Collections.swap(data, 0, 1);
        }
        if (copyContentView != null) {
            copyContentView.setVisibility(PurchaseManager.getInstance().isShowCopyContent() ? View.VISIBLE : View.GONE);
        }

        // Banners are added in the order video call, free chat, private album, popular girls, so
        // pages 0 to 3 map to those four entries.
        BannerInfo data1 = new BannerInfo();
        data1.configDrawable = R.drawable.indian_3new;
        data1.configTitle = "Unlock private album";
        data1.configDesc = "Get closer to girls that you like";
        BannerInfo data2 = new BannerInfo();
        data2.configDrawable = R.drawable.indian_4new;
        data2.configTitle = "Contact popular girls";
        data2.configDesc = "Seize chance to meet best girls";
        BannerInfo data3 = new BannerInfo();
        data3.configDrawable = R.drawable.indian_2new;
        data3.configTitle = "Unlock video call";
        data3.configDesc = "Video call girls instantly when you like her";
        BannerInfo data4 = new BannerInfo();
        data4.configDrawable = R.drawable.indian_1new;
        data4.configTitle = "Unlock free chat";
        data4.configDesc = "Chat with her with unlimited times";
        List<BannerInfo> datas = new ArrayList<>();

        datas.add(data3);
        datas.add(data4);
        datas.add(data1);
        datas.add(data2);

        from = getIntent().getIntExtra("from", 0);
        int selectPage = 0;
        // Picks the opening banner page from the entry code. For example, from 2 or 8 opens page 1
        // (free chat), from 9 or 10 opens page 3 (popular girls), and an unknown value such as 0
        // opens page 2 (private album).
        switch (from) {
            case 2:
            case 8:
                selectPage = 1;
                break;
            case 3:
            case 6:
            case 7:
                selectPage = 0;
                break;
            case 9:
            case 10:
                selectPage = 3;
                break;
            default:
                selectPage = 2;
                break;
        }
        bannerPager.setBanners(datas).setCurrentPosition(selectPage);

        // Records that the VIP guide has been shown at least once.
        UserState.vipGuideShown = true;
        ImageLoader.load(R.drawable.vip_continue_btn, confirmButton);

    }

    private void readIntentParams() {
        from = getIntent().getIntExtra("from", 0);
        fromTag = getIntent().getStringExtra("from2");
        anchorId = getIntent().getStringExtra("anchor_id");
        anchorname = getIntent().getStringExtra("anchorname");
        HashMap<String,String> params = new HashMap<>();
        // The home-members event is logged only for entry code 1 while the guide search flow has
        // started talking, and it carries an empty parameter map.
        if(from == 1 && GuideSearchActivity.talkStarted){
            EventTracker.getInstance().onKVEvent(mContext, "MetU_login_homemembers_open_success", params);
        }
        reportEvent();
    }

    private void reportEvent() {
        HashMap<String, String> proParams = new HashMap<>();
        proParams.put("from", ReportUtils.getFromName(from));
        // String.valueOf turns a missing extra into the text "null" rather than leaving the value
        // out.
        proParams.put("anchor_id", String.valueOf(anchorId));
        proParams.put("anchorname", String.valueOf(anchorname));
        EventTracker.getInstance().onKVEvent(mContext, "MetU_memberspage_open_success", proParams);
    }

    /**
     * Only changes holders that are currently laid out; findViewHolderForAdapterPosition returns
     * null for off-screen cards. Those cards get the right state later from convert, which reads
     * selectPosition. A selected card gets a transparent divider and an unselected one gets a grey
     * divider.
     */
    private void itemSwitch(int position, boolean select) {
        if (recyclerView == null) {
            return;
        }

        BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            viewHolder.itemView.setSelected(select);
            viewHolder.getView(R.id.tv_title).setSelected(select);
            viewHolder.getView(R.id.tv_name).setSelected(select);
            viewHolder.getView(R.id.tv_desc).setSelected(select);
            viewHolder.getView(R.id.view_line).setBackgroundColor(getResources().getColor(select
                    ? R.color.transparent : R.color.color_999999));
        }
    }


    @Override
    protected void onPause() {
        // Hides any loading overlay whenever the screen leaves the foreground, so it does not stay
        // on screen after returning from the payment app.
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UserInfoBean userInfo = UserManager.getInstance(ContextHolder.getContext()).userInfo;
        // A close request is sent only when both a logged-in user and a cached robot user id
        // exist. It tells the server that the payment flow tied to that robot has ended.
        if (userInfo != null && UserCache.robotUserId != null) {
            CloseRobotPayAo closeRobotPayAo = new CloseRobotPayAo();
            closeRobotPayAo.userId = userInfo.userId;
            closeRobotPayAo.robotAppId = userInfo.appId;
            closeRobotPayAo.robotUserId = UserCache.robotUserId;
            AccountApi.closeRobotPay(closeRobotPayAo, new RetrofitCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    closeRobotPayAo.robotUserId = null;
                }
            });
        }

        LoadingDialog.getInstance(mContext).hide();
        super.onDestroy();
        // Unregistering after super.onDestroy still pairs with the register call in initViews, so
        // the EventBus keeps no reference to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // Drops repeated taps that arrive within the click-throttle window, which prevents opening
        // two pay dialogs.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (v.equals(backButton)) {
            reportExit();
            finish();
        } else if (v.equals(confirmButton)) {
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtils.showToast(mContext, getString(R.string.str_network_error), 0);
                return;
            }

            // Guards against a confirm tap before products load or when the list is shorter than
            // the selected index.
            if (productAdapter.getData().size() <= selectPosition) {
                return;
            }
            liveProductItem = (LiveProductItem) productAdapter.getItem(selectPosition);
            VipPayDialog payDialog = new VipPayDialog(mContext, liveProductItem, from,anchorId,anchorname,fromTag);
            payDialog.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // The pay config is set after the dialog is shown, and the order listener is attached
            // last. Control returns to this activity only through onOrderCreated.
            payDialog.setPayConfig(PurchaseManager.getInstance().getPayConfig());
            payDialog.setPayOrderListener(new VipPayDialog.PayOrderListener() {
                @Override
                public void onOrderCreated(Order order) {
                    launchPaytm(order);
                }
            });
            HashMap<String, String> proParams = new HashMap<>();
            proParams.put("product_id", liveProductItem.getConfigId());
            proParams.put("from", ReportUtils.getFromName(from));
            proParams.put("anchor_id", String.valueOf(anchorId));
            proParams.put("anchorname", String.valueOf(anchorname));
            EventTracker.getInstance().onKVEvent(mContext, "MetU_members_continue_click", proParams);
        }

    }

    @Override
    public void onBackPressed() {
        // The analytics exit event is still sent after super finishes the activity, because finish
        // only schedules the teardown.
        super.onBackPressed();
        reportExit();
    }

    private void reportExit() {
        HashMap<String, String> proParams = new HashMap<>();
        proParams.put("from", ReportUtils.getFromName(from));
        EventTracker.getInstance().onKVEvent(mContext, "MetU_memberspage_out_success", proParams);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from launchPaytm are handled. A missing intent, a missing chosen product or
        // a missing "response" extra ends handling without any event.
        if (PAY_REQUEST_CODE == requestCode) {
            if (null == data) {
                return;
            }

            HashMap<String, String> params = new HashMap<>();
            if (liveProductItem == null) {
                return;
            }
            params.put("product_id", liveProductItem.getConfigId());
            params.put("from", ReportUtils.getFromName(from));
            params.put("payment_method", "ptm_app");
            params.put("anchor_id", String.valueOf(anchorId));
            params.put("anchorname", String.valueOf(anchorname));
            // The from2 tag is added only when it is non-empty, so the success and failure events
            // carry it only for tagged entries.
            if(null != fromTag && !TextUtils.isEmpty(fromTag)){
                params.put("from2", fromTag);
            }
            String response = data.getStringExtra("response");
            if(null == response){
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.optString("STATUS");
                // Any STATUS that contains the text SUCCESS counts as paid. An empty or absent
                // STATUS falls into the failure branch.
                if(!TextUtils.isEmpty(status) && status.contains("SUCCESS")){
                    // Updates the cached user to VIP locally before refreshing the tracker's user
                    // properties, so later screens see the new status without a refetch.
                    UserManager.getInstance(mContext).userInfo.vipStatus=1;
                    EventTracker.getInstance().updateUserInfo(mContext);
                    ToastUtils.show(R.string.str_purchase_success);
                    EventTracker.getInstance().onKVEvent(mContext, "MetU_members_pay_success", params);
                    String orderid = jsonObject.optString("ORDERID");
                    String currency = jsonObject.optString("CURRENCY");
                    double amount = jsonObject.optDouble("TXNAMOUNT");
                    logSubscribeEvent(orderid,currency,amount);
                    // Notifies other screens of a successful payment, then closes this one.
                    EventBus.getDefault().post(new PayFinishEvent(true));
                    finish();
                }else {
                    // The failure reason and toast come from the payment app's merchant message
                    // extra. The toast also shows the raw response text.
                    params.put("reason", data.getStringExtra("nativeSdkForMerchantMessage"));
                    EventTracker.getInstance().onKVEvent(mContext, "MetU_members_pay_failed", params);
                    Toast.makeText(this, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                params.put("reason", data.getStringExtra("nativeSdkForMerchantMessage"));
                EventTracker.getInstance().onKVEvent(mContext, "MetU_members_pay_failed", params);
                Toast.makeText(this, data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"), Toast.LENGTH_SHORT).show();
            }
        }

    }



    public  void logSubscribeEvent(String orderid,String currency,double amount) {
        Bundle bundle = new Bundle();
        // The org.json optString method returns the text "null" for a JSON null value, so both
        // that text and an empty value fall back to the INR currency code. If TXNAMOUNT is
        // missing, optDouble passes NaN as the amount.
        if(TextUtils.isEmpty(currency) || "null".equals(currency)){
            currency = "INR";
        }
        bundle.putString("fb_order_id", orderid);
        bundle.putString("fb_currency", currency);
        // Reports the purchase amount to the tracker and to PostLoginTracker with the same
        // resolved currency.
        EventTracker.getInstance().onKVEvent(mContext,"Subscribe",amount,bundle);
        PostLoginTracker.trackPurchase(amount, currency);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayFinishEvent event){
        // Closes only when the event is both successful and has status 1. Other success events,
        // and failures, leave the page open.
        if(event.isSuccess && event.status == 1){
            finish();
        }
    }
 @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshConfig(ConfigRefreshEvent event){
     // Re-applies the copy-content visibility from the refreshed purchase config; the same check
     // runs in initViews.
     if (copyContentView != null) {
         copyContentView.setVisibility(PurchaseManager.getInstance().isShowCopyContent() ? View.VISIBLE : View.GONE);
     }
 }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void launchPaytm(Order order){
        try {
            Intent intent = new Intent();

            Bundle bill = new Bundle();
            // The amount, order id, transaction token and merchant id all come from the
            // server-created order. They are packed into the "bill" bundle that the payment app
            // reads.
            bill.putDouble("nativeSdkForMerchantAmount", order.thirdAmount); // amount to be paid

            bill.putString("orderid", order.thirdOrderId);
            bill.putString("txnToken", order.txnToken);
            bill.putString("mid", order.mid);

            // specify intent component
            final String packageName = "net.one97.paytm";
            final String packageClassName = "net.one97.paytm.AJRJarvisSplash";
            ComponentName comp = new ComponentName(packageName, packageClassName);
            // Uses an explicit component, so the intent opens only that installed app's entry
            // activity. If the app is absent, startActivityForResult throws
            // ActivityNotFoundException.
            intent.setComponent(comp);

            // add bundle as an extra to the intent
            intent.putExtra("paymentmode", 2);
            intent.putExtra("bill", bill);
            // The request code sends the payment app's result back to onActivityResult.
            startActivityForResult(intent, PAY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without the payment app, the order's web payment URL is opened instead. That path
            // never reaches onActivityResult.
            MineNavigator.openUrl(mContext, order.thirdPayUrl,"NO_TITLE");
        } catch (Exception e) {
            e.printStackTrace();
            // Any other launch error uses the same web fallback after logging the stack trace.
            MineNavigator.openUrl(mContext, order.thirdPayUrl,"NO_TITLE");
        }
    }

    /**
     * Links launchPaytm to onActivityResult. Any other request code is ignored there.
     */
    public static final int PAY_REQUEST_CODE = 11111;

    public class VipProductAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public VipProductAdapter(List<LiveProductItem> data) {
            super(R.layout.dateu_vip_package_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dateu_vip_package_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            int validWidth = ScreenUtils.getScreenWidth(ContextHolder.getContext()) - DensityUtils.dp2px(ContextHolder.getContext(), 10f);
            layoutParams.width = validWidth / 3;
            layoutParams.height = validWidth / 2;
            view.setLayoutParams(layoutParams);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, LiveProductItem item) {
            // The first character of the product name goes to tv_number and the rest to tv_title.
            // For a name "XYZ" that gives "X" and "YZ". The name and title each need at least one
            // character, otherwise substring throws.
            helper.setText(R.id.tv_title, item.getName().substring(1));
            // The price line is prefixed with the first character of the title.
            helper.setText(R.id.tv_name, item.getTitle().substring(0, 1) + item.getPrice());
            helper.setText(R.id.tv_desc, item.getTitle());
            helper.setText(R.id.tv_number, item.getName().substring(0, 1));
            // Selection is decided by the item's index in the data. indexOf returns the first
            // equal element, so two equal products would share one index.
            helper.itemView.setSelected(selectPosition == getData().indexOf(item));
            helper.getView(R.id.tv_title).setSelected(selectPosition == getData().indexOf(item));
            helper.getView(R.id.tv_name).setSelected(selectPosition == getData().indexOf(item));
            helper.getView(R.id.tv_desc).setSelected(selectPosition == getData().indexOf(item));
            helper.getView(R.id.view_line).setBackgroundColor(VipActivity.this.getResources().getColor(selectPosition == getData().indexOf(item)
                    ? R.color.transparent : R.color.color_999999));
        }
    }
}
