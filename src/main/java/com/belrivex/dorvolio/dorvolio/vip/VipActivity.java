/*
 * Subscription screen that lists purchasable packages in a horizontal row, shows a rotating banner
 * and a one-day offer countdown, and opens the pay service's dialog for the chosen package.
 * afterInject drives setup: it reads the intent extras and reports the open event, registers for
 * EventBus, loads packages from the pay service's cache or from the network, and then builds the
 * banner. The selected package index lives in selectPosition, which the item click listener writes
 * and the adapter's binding and the confirm click read. The screen closes on a pay status event,
 * on a close event when the stored user is VIP, or by the back paths, and onDestroy stops the
 * countdown and unregisters.
 */
package com.belrivex.dorvolio.dorvolio.vip;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.PayStatus;
import com.belrivex.service.pay.VipBonusItem;
import com.belrivex.service.dorvolio.FromSource;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.base.BaseActivity;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserFlags;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.dialog.VipDiscountDialog;
import com.belrivex.dorvolio.dorvolio.event.Marker;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back icon and the confirm button, and onClick tells the two
 * apart by view identity.
 */
public class VipActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private VipActivity.PackageAdapter packageAdapter;

    private ImageView backButton;
    private TextView tvConfirm;

    /**
     * Read from the "from2" extra and handed unchanged to showPayDialog.
     */
    public String from2;

    /**
     * Adapter index of the highlighted package. It starts at 0, so the first package shows as
     * selected before any tap.
     */
    private int selectPosition = 0;
    private String anchorId;
    private String anchorname;
    /**
     * Integer source code from the "from" extra. It is turned into an event name through
     * FromSource for analytics and passed as-is to the pay dialog.
     */
    private int from;

    private TextView discountTimeView;
    private VipPagerBanner bannerPager;

    /**
     * Filled from the pay service's cached list when the activity object is built, before
     * afterInject runs. loadSubProducts later replaces it with a filtered list.
     */
    List<LiveProductItem> subProductItems = ServiceLocator.getService(IPayService.class).getSubProductItems();
    private LiveProductItem liveProductItem;
    /**
     * Created without a looper argument, so it posts to the thread that builds the activity. It
     * drives the countdown and is cleared in onDestroy.
     */
    private Handler mHandler = new Handler();
    private TextView copyContentView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void afterInject() {
        // Runs before any view work so that from, anchorId and anchorname are already set when the
        // open event is reported.
        readIntentExtras();
        UserSessionState.isVideoOn = true;
        recyclerView = findViewById(R.id.recyclerView);
        backButton = findViewById(R.id.iv_back);
        tvConfirm = findViewById(R.id.tv_confirm);
        discountTimeView = findViewById(R.id.tv_time_down);
        bannerPager = findViewById(R.id.viewpager_tip);
        copyContentView = findViewById(R.id.tv_copy_content);
        backButton.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Paired with the unregister in onDestroy. Until then payFinish, getClose and
        // refreshConfig receive events.
        EventBus.getDefault().register(this);
        // When the cached list is not empty, this attaches the adapter at once, before the layout
        // manager below is set.
        loadSubProducts();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // When the cache is empty, a second request is sent besides the one in loadSubProducts.
        // This callback only swaps data into an adapter that already exists, so if its response
        // arrives first the list is dropped here and loadSubProducts builds the adapter.
        if (ServiceLocator.getService(IPayService.class).getSubProductItems().size() == 0) {
            FinishBroadcastHelper.sendFinishLoginBroadcast(VipActivity.this);
            ServiceLocator.getService(IPayService.class).requestGetSubItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    if (null == liveProductItems) {
                        return;
                    }
                    List<LiveProductItem> subProductItems = new ArrayList<>();
                    for (int i = 0; i < liveProductItems.size(); i++) {
                        // Same filter as loadSubProducts: only items with showType 0 are shown.
                        if (liveProductItems.get(i).showType == 0) {
                            subProductItems.add(liveProductItems.get(i));
                        }
                    }
                    if (packageAdapter != null) {
                        packageAdapter.setNewData(subProductItems);
                    }
                }
            });
        }
        if (null != copyContentView) {
            copyContentView.setVisibility(View.VISIBLE);
        }

        setupBanner();

        UserFlags.enabled = true;
        TextView tv_user_agree = findViewById(R.id.tv_user_agree);
        TextView tv_privacy = findViewById(R.id.tv_privacy);
        tv_user_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IAppInfoService iAppInfoService = ServiceLocator.getService(IAppInfoService.class);
                ActivityLauncher.startNormalWebview(VipActivity.this, iAppInfoService.getUrlProtocol(), getString(R.string.str_user_agreement));
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IAppInfoService iAppInfoService = ServiceLocator.getService(IAppInfoService.class);
                ActivityLauncher.startNormalWebview(VipActivity.this, iAppInfoService.getUrlPrivacy(), getString(R.string.str_privacy_policy));
            }
        });
        ServiceLocator.getService(IPayService.class).queryConifig();
        ServiceLocator.getService(IPayService.class).queryPayWay();
        // Any exception from addSignBuy is caught and ignored, so it cannot stop the screen from
        // opening.
        try {
            ServiceLocator.getService(IPayService.class).addSignBuy();
        } catch (Exception e) {

        }
    }

    /**
     * The first call ever stores the current time in preferences, and every later call counts from
     * that stored time. The window is 86400000 ms (24 × 60 × 60 × 1000). For example, stored at
     * 10:00 and opened at 15:00, the label is shown and updated; opened 25 hours later, it is
     * hidden.
     */
    private void initDiscountTime() {
        long time = PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.usActivityBuyFreeVipKey, 0L);
        if (time == 0) {
            time = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(),
                    PreferenceKeys.usActivityBuyFreeVipKey, System.currentTimeMillis());
        }
        // Copy of time for the anonymous Runnable, which cannot capture time because the variable
        // is reassigned above.
        long finalTime = time;
        if ((System.currentTimeMillis() - time) > 86400000) {
            discountTimeView.setVisibility(View.INVISIBLE);
        } else {
            discountTimeView.setVisibility(View.VISIBLE);
            String ms = TimeFormatter.formatCountdown(time, System.currentTimeMillis());
            discountTimeView.setText("Offer ends in " + ms);
            // The runnable reposts itself every 1000 ms to refresh the label, until onDestroy
            // clears mHandler's callbacks.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String ms = TimeFormatter.formatCountdown(finalTime, System.currentTimeMillis());
                    discountTimeView.setText("Offer ends in " + ms);
                    mHandler.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }

    /**
     * Set after the first usable response builds the list, so a later response to the same
     * callback is ignored.
     */
    private boolean hasLoadedItems = false;

    /**
     * Uses one of two paths. With an empty cache it requests items and builds the list in the
     * callback. Otherwise it filters the cache and builds the list right away. Both paths keep
     * only showType 0 items and end in setupProductList.
     */
    private void loadSubProducts() {
        if (subProductItems.size() == 0) {
            FinishBroadcastHelper.sendFinishLoginBroadcast(VipActivity.this);
            ServiceLocator.getService(IPayService.class).requestGetSubItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    // A null or empty response leaves the screen without a package list.
                    if (hasLoadedItems || null == liveProductItems || liveProductItems.size() == 0) {
                        return;
                    }
                    subProductItems = liveProductItems;
                    List<LiveProductItem> subProductItems1 = new ArrayList<>();
                    for (int i = 0; i < subProductItems.size(); i++) {
                        if (subProductItems.get(i).showType == 0) {
                            subProductItems1.add(subProductItems.get(i));
                        }
                    }
                    // Both the field and the adapter data now point to the filtered list.
                    subProductItems = subProductItems1;
                    setupProductList(subProductItems);
                    hasLoadedItems = true;
                }
            });
        } else {
            List<LiveProductItem> subProductItems1 = new ArrayList<>();
            for (int i = 0; i < subProductItems.size(); i++) {
                if (subProductItems.get(i).showType == 0) {
                    subProductItems1.add(subProductItems.get(i));
                }
            }
            subProductItems = subProductItems1;
            setupProductList(subProductItems);
        }
    }

    /**
     * Builds a new adapter over items on each call and keeps selectPosition as it is. The
     * countdown starts only here, so it appears only once packages are shown.
     */
    private void setupProductList(List<LiveProductItem> items) {
        packageAdapter = new VipActivity.PackageAdapter(items);
        packageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the old and new rows are flipped, instead of rebinding the whole list. Rows
                // not currently attached get the right state later from the selectPosition check
                // in convert.
                if (selectPosition >= 0) {
                    // Clears the highlight on the previous row before marking the tapped one.
                    itemSwitch(selectPosition, false);
                }
                itemSwitch(position, true);
                selectPosition = position;
            }
        });
        recyclerView.setAdapter(packageAdapter);
        initDiscountTime();
    }

    /**
     * Builds five fixed banner entries and chooses the start page from the "from" extra. By the
     * switch: 2 or 8 start at index 2, 3, 6 or 7 at index 0, and 9, 10 or 12 at index 3. Any other
     * value, including a missing extra that reads as 0, starts at index 1.
     */
    private void setupBanner() {
        DorvolioBannerInfo model = new DorvolioBannerInfo();
        model.configDrawable = R.drawable.indian_1new;
        model.configTitle = getResources().getString(R.string.str_vip_banner_text_1a);
        model.configDesc = getResources().getString(R.string.str_vip_banner_text_1b);

        DorvolioBannerInfo model2 = new DorvolioBannerInfo();
        model2.configDrawable = R.drawable.indian_2new;
        model2.configTitle = getResources().getString(R.string.str_vip_banner_text_2a);
        model2.configDesc = getResources().getString(R.string.str_vip_banner_text_2b);

        DorvolioBannerInfo model3 = new DorvolioBannerInfo();
        model3.configDrawable = R.drawable.indian_3new;
        model3.configTitle = getResources().getString(R.string.str_vip_banner_text_3a);
        model3.configDesc = getResources().getString(R.string.str_vip_banner_text_3b);

        DorvolioBannerInfo model4 = new DorvolioBannerInfo();
        model4.configDrawable = R.drawable.indian_4new;
        model4.configTitle = getResources().getString(R.string.str_vip_banner_text_4a);
        model4.configDesc = getResources().getString(R.string.str_vip_banner_text_4b);

        DorvolioBannerInfo model5 = new DorvolioBannerInfo();
        model5.configDrawable = R.drawable.indian_5new;
        model5.configTitle = getResources().getString(R.string.str_vip_banner_text_5a);
        model5.configDesc = getResources().getString(R.string.str_vip_banner_text_5b);

        List<DorvolioBannerInfo> infos = new ArrayList<>();

        infos.add(model);
        infos.add(model2);
        infos.add(model3);
        infos.add(model4);
        infos.add(model5);

        Intent intent = getIntent();
        int index = intent.getIntExtra("from", 0);
        // Stores the same value that readIntentExtras already read.
        from = index;
        switch (index) {
            case 2:
                index = 2;
                break;
            case 3:
                index = 0;
                break;
            case 6:
                index = 0;
                break;
            case 7:
                index = 0;
                break;
            case 8:
                index = 2;
                break;
            case 9:
                index = 3;
                break;
            case 10:
                index = 3;
                break;
            case 12:
                index = 3;
                break;
            default:
                index = 1;
                break;
        }
        // An OutOfMemoryError while loading banner images is caught, so the screen stays open
        // without the banner.
        try {
            bannerPager.setData(infos).start(index);
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Missing string extras come back as null, and reportEvent turns them into the text "null"
     * through String.valueOf.
     */
    private void readIntentExtras() {
        from = getIntent().getIntExtra("from", 0);

        from2 = getIntent().getStringExtra("from2");
        anchorId = getIntent().getStringExtra("anchor_id");
        anchorname = getIntent().getStringExtra("anchorname");

        HashMap<String, String> map = new HashMap<>();
        // A source of 1 sends an extra event before the general open event.
        if (from==1) {
            EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_login_homemembers_open_success", map);
        }
        reportEvent();
    }

    private void reportEvent() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", FromSource.getSourceName(from));
        map.put("anchor_id", String.valueOf(anchorId));
        map.put("anchorname", String.valueOf(anchorname));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_memberspage_open_success", map);
    }

    /**
     * Declared as an inner, non-static class so that convert can read the activity's
     * selectPosition.
     */
    public class PackageAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public PackageAdapter(List<LiveProductItem> mData) {
            super(R.layout.dateu_vip_package_item_new, mData);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dateu_vip_package_item_new, parent, false);
            DisplayMetrics dm = AppContextHolder.getContext().getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((screenWidth - ScreenUtils.dpToPx(AppContextHolder.getContext(), 20)) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, LiveProductItem liveProductItem) {
            holder.setText(R.id.tv_desc, liveProductItem.getTitle());
            // The name must have at least two characters, or substring throws. The text before the
            // first space is the count, so "12 Months" shows "12" here and "Months" below.
            String name = liveProductItem.getName();
            int split = name.indexOf(' ');
            if (split < 1) split = 1;
            holder.setText(R.id.tv_number, name.substring(0, split));
            holder.setText(R.id.tv_day, name.substring(split + 1));
            // Shows the discount value with "% Off" appended, such as "20% Off".
            holder.setText(R.id.tv_discount_2, liveProductItem.getDiscount() + "% Off");
            holder.setText(R.id.tv_name_2, liveProductItem.getTitle());
            holder.setText(R.id.tv_number_2, name.substring(0, split));
            holder.setText(R.id.tv_day2, name.substring(split + 1));
            // desc holds JSON that is parsed into VipBonusItem for the diamond and match-card
            // counts. An empty desc or a parse exception shows "0" for both.
            if (!TextUtils.isEmpty(liveProductItem.desc)) {
                Gson gson = new Gson();
                try {
                    VipBonusItem item = gson.fromJson(liveProductItem.desc, VipBonusItem.class);
                    holder.setText(R.id.tv_diamonds_reward, "" + item.diamondNum);
                    holder.setText(R.id.tv_match_reward, "" + item.matchCardNum);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.setText(R.id.tv_diamonds_reward, "0");
                    holder.setText(R.id.tv_match_reward, "0");
                }
            } else {
                holder.setText(R.id.tv_diamonds_reward, "0");
                holder.setText(R.id.tv_match_reward, "0");
            }
            // The row's index comes from mData.indexOf rather than the holder's position, so if
            // equal items repeat, only the first one's index is matched.
            if (selectPosition == mData.indexOf(liveProductItem)) {
                holder.getView(R.id.ll_selected).setVisibility(View.VISIBLE);
                holder.getView(R.id.ll_not_select).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.ll_selected).setVisibility(View.GONE);
                holder.getView(R.id.ll_not_select).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Changes only a row that is laid out right now. Rows off screen are set by convert when they
     * are bound again.
     */
    private void itemSwitch(int index, boolean isSelected) {
        if (recyclerView == null)
            return;

        //列表被销毁后，之前的 holder 可能就为空了，这里进行判断
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null)
            return;

        if (isSelected) {
            holder.getView(R.id.ll_selected).setVisibility(View.VISIBLE);
            holder.getView(R.id.ll_not_select).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.ll_selected).setVisibility(View.GONE);
            holder.getView(R.id.ll_not_select).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        LoadingDialog.getInstance(mContext).hide();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LoadingDialog.getInstance(mContext).hide();
        bannerPager.release();
        bannerPager = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        UserSessionState.isVideoOn = false;
        if (!UserStore.isVip()) {
            if (!PrefUtils.getBoolean(AppContextHolder.getContext(), PreferenceKeys.vipActivityShowDialogKey, false)) {
                PrefUtils.putBoolean(AppContextHolder.getContext(), PreferenceKeys.vipActivityShowDialogKey, true);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VipDiscountDialog closeMatchDialog = null;
                        try {
                            closeMatchDialog = new VipDiscountDialog(AppActivityManager.getInstance().getLastStartedActivity());
                            closeMatchDialog.show();
                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {

                        }
                    }
                }, 300);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick())
            return;

        if (view.equals(backButton)) {
            reportExit();
            finish();
        } else if (view.equals(tvConfirm)) {
            // Confirm requires a network connection, a built adapter and a selectPosition inside
            // the data. For example, with 3 packages, index 2 is accepted and index 3 is ignored.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                ToastUtils.show(mContext, getString(R.string.str_network_error), 0);
                return;
            }
            if (packageAdapter == null || packageAdapter.getData() == null) {
                return;
            }
            if (packageAdapter.getData().size() > selectPosition) {
                liveProductItem = packageAdapter.getItem(selectPosition);
                // The source fields and anchor fields are passed through, and the event below
                // records the chosen product's config id.
                ServiceLocator.getService(IPayService.class).showPayDialog(mContext, liveProductItem, from, anchorId, anchorname, from2, 1);
                HashMap<String, String> map = new HashMap<>();
                map.put("product_id", liveProductItem.getConfigId());
                map.put("from", FromSource.getSourceName(from));
                map.put("anchor_id", String.valueOf(anchorId));
                map.put("anchorname", String.valueOf(anchorname));
                EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_members_continue_click", map);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportExit();
    }

    private void reportExit() {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", FromSource.getSourceName(from));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_memberspage_out_success", map);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payFinish(PayStatus payStatus) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getClose(EventBusBaseData eventBusBaseData) {
        if (EventBusBaseData.closeVipActivity.equals(eventBusBaseData.KEY)) {
            UserInfoBean userInfo = UserStore.getRegister(AppContextHolder.getContext()).userInfo;
            if (userInfo != null) {
                if (userInfo.isVip()) {
                    finish();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshConfig(Marker eventRefreshConfig) {
        if (null != copyContentView) {
            copyContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper and used only by finish for the delayed discount dialog.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void logSubscribeEvent(String s, String s1, double subscriptionPrice) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 999) && null != data) {
            ServiceLocator.getService(IPayService.class).checkThirdOrderStatus(data.getStringExtra("response"));
        }
    }
}
