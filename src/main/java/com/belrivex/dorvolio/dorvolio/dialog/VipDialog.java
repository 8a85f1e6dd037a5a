/*
 * Builds a full-screen bottom sheet that lists subscription products in a horizontal row, with a
 * rotating banner and a 24-hour offer countdown, and hands the selected product to the pay service
 * when confirm is tapped. Products come from the pay service's cached list, or from an async
 * request when that list is empty, and are filtered to showType 0 before setupAdapter builds the
 * adapter and restarts the countdown. The adapter and the item click listener share selectPosition
 * to mark the highlighted card. Showing slides the sheet up and sets UserSessionState.isVideoOn.
 * Dismissing slides it down and clears that flag, and after the real dismissal the dismiss
 * listener may queue a discount dialog for non-VIP users.
 */
package com.belrivex.dorvolio.dorvolio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.vivashow.library.commonutils.NetworkUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.VipBonusItem;
import com.belrivex.service.dorvolio.FromSource;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserFlags;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.ScreenUtils;
import com.belrivex.dorvolio.common.util.TimeFormatter;
import com.belrivex.dorvolio.common.util.WindowHelper;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.dorvolio.FinishBroadcastHelper;
import com.telritix.metu.R;
import com.belrivex.dorvolio.dorvolio.home.data.DorvolioBannerInfo;
import com.belrivex.dorvolio.dorvolio.vip.VipPagerBanner;
import com.vidstatus.mobile.common.service.RetrofitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipDialog extends Dialog {
    private RecyclerView recyclerView;
    public View rootView;
    private TextView tvConfirm;
    private TextView tvCountdown;
    private ProductAdapter productAdapter;
    /**
     * Adapter index of the highlighted product. It starts at 0 so the first card is selected
     * before any tap, and the confirm button reads it to pick the product.
     */
    private int selectPosition = 0;
    private LiveProductItem liveProductItem;
    private String anchorId;
    /**
     * Bound to the main looper and used to post the delayed discount dialog. Unlike mHandler, it
     * is not cleared on detach.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private String anchorname;
    View parentView;
    /**
     * The dismiss listener checks this before trying the discount popup, and the confirm click
     * sets it to true before opening the pay dialog.
     */
    private boolean showPopupOnDismiss = true;
    /**
     * Field initializers run before the constructor body, so this holds the pay service's current
     * list when loadSubProducts tests it for emptiness. loadSubProducts later replaces it with the
     * showType 0 subset.
     */
    List<LiveProductItem> subProductItems = ServiceLocator.getService(IPayService.class).getSubProductItems();
    /**
     * Created on the thread that builds the dialog and drives the one-second countdown. It is
     * cleared on detach, before each restart in initDiscountTime, and in show() when the host is
     * gone.
     */
    private Handler mHandler = new Handler();
    /**
     * Set after the first successful async load, so a later callback does not rebuild the adapter.
     */
    private boolean itemsLoaded = false;
    private TextView tvCopyContent;
    private VipPagerBanner bannerView;
    private int from;
    Activity activity;

    public VipDialog(Activity context, int from) {
        super(context, R.style.ActionSheetDialogStyle);
        this.activity=context;
        this.from = from;
        rootView = View.inflate(getContext(), R.layout.vip_dialog, null);
        setContentView(rootView);
        parentView = rootView.findViewById(R.id.parent);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.view_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCountdown = findViewById(R.id.tv_time_down);
        bannerView = findViewById(R.id.viewpager_tip);
        tvCopyContent = findViewById(R.id.tv_copy_content);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: network, then an adapter with data, then a selection
                // inside the list. A failed network check shows a toast, and the other failures do
                // nothing.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(getContext(), getContext().getResources().getString(R.string.str_network_error), Toast.LENGTH_SHORT);
                    return;
                }
                if (productAdapter == null || productAdapter.getData() == null) {
                    return;
                }
                // Guards against a stale selectPosition, for example index 2 after the list was
                // replaced with only two products.
                if (productAdapter.getData().size() > selectPosition) {
                    liveProductItem = (LiveProductItem) productAdapter.getItem(selectPosition);
                } else {
                    return;
                }
                showPopupOnDismiss = true;
                ServiceLocator.getService(IPayService.class).showPayDialog(activity, liveProductItem, from, anchorId, anchorname, "", 1);

                HashMap<String, String> map = new HashMap<>();
                map.put("product_id", liveProductItem.getConfigId());
                map.put("from", FromSource.getSourceName(from));
                // Appending an empty string turns a null anchorId into the text "null" rather than
                // a null map value.
                map.put("anchor_id", anchorId + "");
                map.put("anchorname", anchorname + "");
                EventTracker.getInstance().onKVEvent(activity, "Dorvolio_members_continue_click", map);

            }
        });
        // Builds the adapter now if products are cached, otherwise when the async request returns.
        // The layout manager is attached just after, and RecyclerView lays items out once both are
        // set.
        loadSubProducts();
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);


        // A second request for the empty-cache case. Its callback filters to showType 0 but only
        // feeds an adapter that already exists, so while loadSubProducts has not built one these
        // results are not displayed.
        if(ServiceLocator.getService(IPayService.class).getSubProductItems().size()==0){
            FinishBroadcastHelper.sendFinishLoginBroadcast(activity);
            ServiceLocator.getService(IPayService.class).requestGetSubItems(activity, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    if (liveProductItems==null) return;
                    List<LiveProductItem> items = new ArrayList<>();
                    for (int i = 0; i < liveProductItems.size(); i++) {
                        if (liveProductItems.get(i).showType == 0) {
                            items.add(liveProductItems.get(i));
                        }
                    }
                    if (productAdapter != null) productAdapter.setNewData(items);
                }
            });
        }


        if (tvCopyContent != null) tvCopyContent.setVisibility(View.VISIBLE);
        loadBanners();
        UserFlags.vipDialogOpened = true;

        final TextView tvUserAgreement = findViewById(R.id.tv_user_agree);
        final TextView tvPrivacy = findViewById(R.id.tv_privacy);
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAppInfoService appInfoService = ServiceLocator.getService(IAppInfoService.class);
                ActivityLauncher.startNormalWebview(activity, appInfoService.getUrlProtocol(), activity.getResources().getString(R.string.str_user_agreement));
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAppInfoService appInfoService = ServiceLocator.getService(IAppInfoService.class);
                ActivityLauncher.startNormalWebview(activity, appInfoService.getUrlPrivacy(), activity.getResources().getString(R.string.str_privacy_policy));
            }
        });
        ServiceLocator.getService(IPayService.class).queryConifig();
        ServiceLocator.getService(IPayService.class).queryPayWay();
        // Runs after the real Dialog.dismiss at the end of the slide-down animation, so any
        // discount dialog is queued only once this sheet is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (showPopupOnDismiss) {
                    showPopupIfNeeded();
                }
            }
        });
    }

    /**
     * Returns at once for VIP users. Otherwise the discount dialog is posted 300 ms later on the
     * main-looper handler and built on the activity AppActivityManager reports as current, not on
     * this dialog's activity. Any exception or OutOfMemoryError while building or showing it is
     * swallowed.
     */
    private void showPopupIfNeeded() {
        if (UserStore.isVip()) {
            return;
        }
        // the first dismissal only records the flag; later ones show the discount dialog
        boolean showed = PrefUtils.getBoolean(getContext(), PreferenceKeys.vipActivityShowDialogKey, false);
        if (!showed) {
            PrefUtils.putBoolean(getContext(), PreferenceKeys.vipActivityShowDialogKey, true);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    new VipDiscountDialog(AppActivityManager.getInstance().getCurrentActivity()).show();
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        }, 300);
    }

    /**
     * The offer window is 24 hours (1000 × 60 × 60 × 24 = 86,400,000 ms) from the first call ever
     * made, and the start is stored in preferences so it survives restarts. For example, a start
     * 23 hours ago shows the label and ticks each second, while 25 hours ago hides it. A stored 0
     * means no start yet, so the current moment becomes the start.
     */
    private void initDiscountTime() {
        long startTime = PrefUtils.getLong(AppContextHolder.getContext(), PreferenceKeys.usActivityBuyFreeVipKey, 0l);
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
            PrefUtils.putLong(AppContextHolder.getContext(), PreferenceKeys.usActivityBuyFreeVipKey, System.currentTimeMillis());
        }

        long interval = System.currentTimeMillis() - startTime;
        if (interval > 1000 * 60 * 60 * 24) {
            tvCountdown.setVisibility(View.GONE);
        } else {
            tvCountdown.setVisibility(View.VISIBLE);
            String time = TimeFormatter.formatCountdown(startTime, System.currentTimeMillis());
            tvCountdown.setText("Offer ends in " + time);
            final long finalStartTime = startTime;
            // setupAdapter and onAttachedToWindow both call this, so clearing first keeps a single
            // ticker. Without it, each call would add a runnable and the label would update
            // several times a second.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String time = TimeFormatter.formatCountdown(finalStartTime, System.currentTimeMillis());
                    tvCountdown.setText("Offer ends in " + time);
                    // Re-posts itself every second until mHandler is cleared. The 24-hour check
                    // runs only in initDiscountTime, not on each tick.
                    mHandler.postDelayed(this, 1000);
                }
            }, 1000);
        }
    }

    /**
     * Both paths end in setupAdapter with only showType 0 items: the cached list is filtered
     * synchronously, or an async request runs when the cache is empty. In the async path, a null
     * or empty reply leaves the adapter unbuilt.
     */
    private void loadSubProducts() {
        if (subProductItems.size() == 0) {
            FinishBroadcastHelper.sendFinishLoginBroadcast(activity);
            ServiceLocator.getService(IPayService.class).requestGetSubItems(activity, new RetrofitCallback<List<LiveProductItem>>() {
                @Override
                public void onSuccess(List<LiveProductItem> liveProductItems) {
                    if (itemsLoaded) return;
                    if (liveProductItems == null || liveProductItems.size() == 0) return;
                    // The field takes the reply and then its filtered subset, so a reply of four
                    // products with one at showType 1 leaves three cards.
                    subProductItems = liveProductItems;
                    List<LiveProductItem> items = new ArrayList<>();
                    for (int i = 0; i < subProductItems.size(); i++) {
                        if (subProductItems.get(i).showType == 0) {
                            items.add(subProductItems.get(i));
                        }
                    }
                    subProductItems = items;
                    setupAdapter(subProductItems);
                    itemsLoaded = true;
                }
            });
        } else {
            List<LiveProductItem> items = new ArrayList<>();
            for (int i = 0; i < subProductItems.size(); i++) {
                if (subProductItems.get(i).showType == 0) {
                    items.add(subProductItems.get(i));
                }
            }
            subProductItems = items;
            setupAdapter(subProductItems);
        }

    }

    /**
     * Every call builds a fresh adapter. It also restarts the countdown setup, which replaces the
     * one-second ticker.
     */
    private void setupAdapter(List<LiveProductItem> items) {
        // Selection is not reset here, so selectPosition keeps its old index against the new list.
        productAdapter = new ProductAdapter(items);
        productAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears the old card's highlight before marking the tapped one. Both changes
                // reach only view holders that are currently laid out, and cards scrolled
                // off-screen get the right state from convert, which compares against
                // selectPosition, when they are rebound.
                if (selectPosition >= 0) itemSwitch(selectPosition, false);
                itemSwitch(position, true);
                selectPosition = position;
            }
        });
        recyclerView.setAdapter(productAdapter);
        initDiscountTime();
    }

    private void itemSwitch(int position, boolean selected) {
        if(recyclerView!=null){
            BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                if (selected) {
                    viewHolder.getView(R.id.ll_selected).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.ll_not_select).setVisibility(View.GONE);
                } else {
                    viewHolder.getView(R.id.ll_selected).setVisibility(View.GONE);
                    viewHolder.getView(R.id.ll_not_select).setVisibility(View.VISIBLE);

                }
            }
        }

    }

    /**
     * Five banners in fixed order, with from choosing the starting index. For example, from 8
     * starts at index 2 (the third banner), 3, 6 and 7 start at 0, 9, 10 and 12 start at 3, and
     * any other value starts at 1. An OutOfMemoryError from setData or start is swallowed.
     */
    private void loadBanners() {
        DorvolioBannerInfo info1 = new DorvolioBannerInfo();
        info1.configDrawable = R.drawable.indian_1new;
        info1.configTitle = activity.getResources().getString(R.string.str_vip_banner_text_1a);
        info1.configDesc = activity.getResources().getString(R.string.str_vip_banner_text_1b);

        DorvolioBannerInfo info2 = new DorvolioBannerInfo();
        info2.configDrawable = R.drawable.indian_2new;
        info2.configTitle = activity.getResources().getString(R.string.str_vip_banner_text_2a);
        info2.configDesc = activity.getResources().getString(R.string.str_vip_banner_text_2b);

        DorvolioBannerInfo info3 = new DorvolioBannerInfo();
        info3.configDrawable = R.drawable.indian_3new;
        info3.configTitle = activity.getResources().getString(R.string.str_vip_banner_text_3a);
        info3.configDesc = activity.getResources().getString(R.string.str_vip_banner_text_3b);

        DorvolioBannerInfo info4 = new DorvolioBannerInfo();
        info4.configDrawable = R.drawable.indian_4new;
        info4.configTitle = activity.getResources().getString(R.string.str_vip_banner_text_4a);
        info4.configDesc = activity.getResources().getString(R.string.str_vip_banner_text_4b);

        DorvolioBannerInfo info5 = new DorvolioBannerInfo();
        info5.configDrawable = R.drawable.indian_5new;
        info5.configTitle = activity.getResources().getString(R.string.str_vip_banner_text_5a);
        info5.configDesc = activity.getResources().getString(R.string.str_vip_banner_text_5b);
        List<DorvolioBannerInfo> viewModelList = new ArrayList<>();
        viewModelList.add(info1);
        viewModelList.add(info2);
        viewModelList.add(info3);
        viewModelList.add(info4);
        viewModelList.add(info5);

        int bannerPosition;
        switch (from) {
            case 2:
            case 8:
                bannerPosition = 2;
                break;
            case 3:
            case 6:
            case 7:
                bannerPosition = 0;
                break;
            case 9:
            case 10:
            case 12:
                bannerPosition = 3;
                break;
            default:
                bannerPosition = 1;
                break;
        }
        try {
            bannerView.setData(viewModelList).start(bannerPosition);
        } catch (OutOfMemoryError e) {
        }

    }

    /**
     * An inner class, so convert can read the dialog's selectPosition and the holder factory can
     * read its context.
     */
    public class ProductAdapter extends BaseQuickAdapter<LiveProductItem, BaseViewHolder> {

        public ProductAdapter(List<LiveProductItem> items) {
            super(R.layout.dateu_vip_package_item_new, items);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dateu_vip_package_item_new, parent, false);
            // Three cards share the screen width minus 20 dp. With a 1080 px screen and 20 dp at
            // 60 px, each card is (1080 − 60) / 3 = 340 px wide.
            int width = (VipDialog.this.getContext().getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(VipDialog.this.getContext(), 20)) / 3;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, LiveProductItem item) {
            viewHolder.setText(R.id.tv_desc, item.getTitle());
            // Assumes names shaped like "3 Months" or "12 Months". The text before the first space
            // gives the count and the text after it gives "Months". Names shorter than 2 characters throw.
            String name = item.getName();
            int split = name.indexOf(' ');
            // For "12 Months", split is 2, giving "12" and "Months". A name without a space makes
            // split 1, so "Gold" becomes "G" and "old".
            if (split < 1) split = 1;
            viewHolder.setText(R.id.tv_number, name.substring(0, split));
            viewHolder.setText(R.id.tv_day, name.substring(split + 1));
            viewHolder.setText(R.id.tv_discount_2, item.getDiscount() + "% Off");
            // Uses the first character of the title followed by the price, so an empty title
            // throws here.
            viewHolder.setText(R.id.tv_name_2, item.getTitle().substring(0, 1) + item.getPrice());
            viewHolder.setText(R.id.tv_number_2, name.substring(0, split));
            viewHolder.setText(R.id.tv_day2, name.substring(split + 1));
            // desc holds JSON parsed into VipBonusItem. A missing or unparseable desc shows 0 for
            // both rewards.
            if (!TextUtils.isEmpty(item.desc)) {
                Gson gson = new Gson();
                try {
                    VipBonusItem bonusItem = gson.fromJson(item.desc, VipBonusItem.class);
                    viewHolder.setText(R.id.tv_diamonds_reward, bonusItem.diamondNum + "");
                    viewHolder.setText(R.id.tv_match_reward, bonusItem.matchCardNum + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.setText(R.id.tv_diamonds_reward, "0");
                    viewHolder.setText(R.id.tv_match_reward, "0");
                }
            } else {
                viewHolder.setText(R.id.tv_diamonds_reward, "0");
                viewHolder.setText(R.id.tv_match_reward, "0");
            }
            // indexOf uses equals, so two equal items both take the first one's index.
            if (selectPosition == mData.indexOf(item)) {
                viewHolder.getView(R.id.ll_selected).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.ll_not_select).setVisibility(View.GONE);
            } else {
                viewHolder.getView(R.id.ll_selected).setVisibility(View.GONE);
                viewHolder.getView(R.id.ll_not_select).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * If the host is gone, pending countdown ticks are removed and nothing is shown. isVideoOn is
     * set only after super.show() returns, and any exception from showing is swallowed.
     */
    @Override
    public void show() {
        try {
            if (isShowing()) {
                return;
            }
            if (WindowHelper.isHostGone(getContext())) {
                mHandler.removeCallbacksAndMessages(null);
                return;
            }
            super.show();
            UserSessionState.isVideoOn = true;
            TranslateAnimation ta = new TranslateAnimation(0, 0, ScreenUtils.getScreenHeight(AppContextHolder.getContext()), 0);
            ta.setDuration(300);
            rootView.startAnimation(ta);
        } catch (Exception ignored) {

        }
    }


    @Override
    public void dismiss() {
        dismiss(null);
    }

    private boolean isDismissing;

    /**
     * isDismissing blocks a second animation while one runs. isVideoOn is cleared as the
     * slide-down begins, while the real dismissal, the dismiss listener and onDismissEnd run only
     * when the 300 ms animation ends.
     */
    public void dismiss(final Runnable onDismissEnd) {
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        UserSessionState.isVideoOn = false;
        TranslateAnimation ta = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(AppContextHolder.getContext()));
        ta.setDuration(300);
        rootView.startAnimation(ta);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isDismissing = false;
                // Calls Dialog.dismiss directly, because dismiss() here would re-enter the
                // override and animate again.
                VipDialog.super.dismiss();
                if (onDismissEnd != null) {
                    onDismissEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach clears mHandler, so reattaching restarts the countdown. Before the adapter
        // exists, setupAdapter starts the countdown instead.
        if (productAdapter != null) initDiscountTime();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so it no longer updates a detached view. Posts on the main-looper
        // handler are not removed here.
        mHandler.removeCallbacksAndMessages(null);
        if (bannerView != null) bannerView.release();
    }

}
