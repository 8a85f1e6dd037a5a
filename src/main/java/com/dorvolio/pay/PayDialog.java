/*
 * Shows a bottom-sheet checkout for one LiveProductItem, lets the user pick a payment route,
 * creates a server order and then launches either a Play Billing purchase or PayHelper.payOrder.
 * The constructor builds the views, then calls updateUi either at once or after
 * PayApi.queryPayConfigExt answers, which may set channelType. setUI fills the product text and,
 * when the pay switch is on and the matching static channel list is loaded, hands that list to
 * initPayWayList; otherwise it falls back to the radio buttons. The confirm button runs
 * choosePayChannel, which settles payMode and payChannel and calls startPayment; the order
 * callback then goes to launchSubscriptionPurchase, launchBeanPurchase or payOrder. show and
 * dismiss pair EventBus registration so that a payMentActivityEvent can restart payment.
 */
package com.dorvolio.pay;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.dynamicload.framework.util.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.quvideo.xiaoying.vivaiap.payment.PayResult;
import com.quvideo.xiaoying.vivaiap.payment.PayResultCallback;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.JsonUtils;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.adapter.PayWayAdapter;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.response.GPTokenAndOrderId;
import com.dorvolio.pay.response.Order;
import com.dorvolio.pay.response.OrderResponseExtra;
import com.dorvolio.pay.response.PayWayResponse;
import com.dorvolio.pay.response.QueryPayConfigExtBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * pay dialog
 */
public class PayDialog extends Dialog {

    private Context mContext;
    /**
     * The product being bought. initViews, setUI, the click trackers and the EventBus handler all
     * read it, so it must be set before initViews runs.
     */
    private LiveProductItem liveProductItem;
    /**
     * Passed to PayHelper.isTypeOne throughout. It picks the membership or the gem wording, list,
     * tracking event and purchase path, and decides productIdType (1 or 0) in startPayment.
     */
    public int productType;

    private RadioGroup rgPayWay;

    private RadioButton rbDokypay, rbGoogle;

    private TextView tvConfirm, tvProductName, tvPrice, tvProductNameTip;
    /**
     * Shows the bonus count computed in the pay-way select listener. It is public so that code
     * outside this class can reach it.
     */
    public TextView tvOffBean;

    private RecyclerView mRecyclerView;
    private ImageView ivDokypay, ivGoogle;

    /**
     * Stays -1 until queryPayConfigExt returns a non-null result. While it is -1, initPayWayList
     * and choosePayChannel pick the list by productType instead.
     */
    public int channelType = -1;

    private LinearLayout llExamine;

    /**
     * Holds the gem count row. initViews shows it only for products that are not type one and
     * hides it otherwise.
     */
    public View llBuyBeanParent;
    public TextView tvBuyBean;

    /**
     * pay mode:0-googlePlay, 4-wallet(India)
     */
    int payMode;

    /**
     * only pay dialog use
     */
    private SkuDetails skuDetails;
    /**
     * Keeps its value across confirms. It changes only when a radio or list selection in
     * choosePayChannel overwrites it, and both click trackers report whatever value it holds at
     * that moment.
     */
    private String payChannel = "googleplay";

    /**
     * Static, so every PayDialog shares the same lists and the same PayWayResponse objects.
     * choosePayChannel finds the user's choice through their isSelect flags. loadPayWays fills
     * both lists together.
     */
    public static List<PayWayResponse> membershipPayWays, diamondPayWays;

    public PayDialog(Context context, LiveProductItem liveProductItem, int productType) {
        // R.style.ActionSheetDialogStyle is applied through the Dialog constructor. The window is
        // then pinned to the bottom, its decor padding is removed, and it is sized to full width
        // and content height.
        super(context, R.style.ActionSheetDialogStyle);
        View contentView = View.inflate(getContext(), R.layout.dateu_vip_pay_view, null);
        setContentView(contentView);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // These fields are assigned before initViews because initViews reads productType and
        // liveProductItem right away.
        this.mContext = context;
        this.liveProductItem = liveProductItem;
        this.productType = productType;
        initViews(contentView);

        UserBaseAo userBaseAo = new UserBaseAo();
        userBaseAo.userId = UserStore.getUserId();
        // When the pay switch is off, no config request is made: channelType stays -1 and the UI
        // is built immediately with the fallback controls.
        if(!PayManager.getInstance().isPaySwitchOn()){
            updateUi();
            return;
        }

        // Every outcome (success with or without a result, error, exception) ends in updateUi, so
        // the price and pay controls are filled even when the config call fails. Only a non-null
        // result changes channelType.
        PayApi.queryPayConfigExt(userBaseAo, new RetrofitCallback<QueryPayConfigExtBean>() {
            @Override
            public void onSuccess(QueryPayConfigExtBean result) {
                if (result != null) {
                    channelType = result.channelType;
                    updateUi();
                }else{
                    updateUi();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                updateUi();
            }

            @Override
            public void onException(Throwable t) {
                super.onException(t);
                updateUi();
            }
        });
    }

    private void initViews(View view) {
        // Tapping the background counts as a cancel. The matching cancel event is logged, then the
        // dialog is dismissed.
        view.findViewById(R.id.img_background).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PayHelper.isTypeOne(productType)) { // 订阅
                    onMembershipPayCancelled();
                } else {
                    onDiamondsPayCancelled();
                }
            }
        });
        tvProductName = view.findViewById(R.id.tv_confirm_product_name);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        tvPrice = view.findViewById(R.id.tv_confirm_price);

        rgPayWay = view.findViewById(R.id.rg_payway);
        rbDokypay = view.findViewById(R.id.rb_dokypay);
        ivDokypay = view.findViewById(R.id.iv_dokypay);
        rbGoogle = view.findViewById(R.id.rb_google);
        ivGoogle = view.findViewById(R.id.iv_gp);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        tvProductNameTip = view.findViewById(R.id.tv_confirm_product_name_tip);

        llExamine = view.findViewById(R.id.ll_examine);

        llBuyBeanParent = view.findViewById(R.id.ll_buy_bean_parent);
        tvBuyBean = view.findViewById(R.id.tv_buy_bean);
        tvOffBean = view.findViewById(R.id.tv_off_bean);

        // The membership label comes from a string resource, while the gem label is a fixed
        // literal.
        if (PayHelper.isTypeOne(productType)) {//订阅
            tvProductNameTip.setText(mContext.getResources().getString(R.string.str_membership_type));
        } else {
            tvProductNameTip.setText("Gem Type");
        }

        if (PayHelper.isTypeOne(productType)) {//订阅
            tvProductName.setVisibility(View.VISIBLE);
            llBuyBeanParent.setVisibility(View.GONE);
        } else {
            // For gem products the base item count is shown here. tvOffBean can later show a bonus
            // added on top of it.
            tvBuyBean.setText(String.valueOf(liveProductItem.getItemCount()));
            tvProductName.setVisibility(View.GONE);
            llBuyBeanParent.setVisibility(View.VISIBLE);
        }
        // 默认回显 Wallet
        rgPayWay.check(R.id.rb_dokypay);

        // A second tap within ClickUtils' fast-click window is ignored. choosePayChannel runs
        // before tracking, so the click event records the payChannel chosen for this tap.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick()) return;
                choosePayChannel();
                // 埋点
                if (PayHelper.isTypeOne(productType)) { // 订阅
                    trackMembershipPayClick();
                } else {
                    trackDiamondsPayClick();
                }
            }
        });
    }

    private void initPayWayList() {
        // The list is shown and the fallback block hidden only when the pay switch is on. setUI
        // calls this method only in that case.
        if(PayManager.getInstance().isPaySwitchOn()){
            mRecyclerView.setVisibility(View.VISIBLE);
            llExamine.setVisibility(View.GONE);
        }else{
            mRecyclerView.setVisibility(View.GONE);
            llExamine.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // When the server config gave a channelType, it selects the list in place of productType.
        // Membership lists get no select listener, so tvOffBean is left untouched for them.
        if (channelType != -1) {
            if (PayHelper.isTypeOne(channelType)) {//订阅
                PayWayAdapter membershipPayWayAdapter = new PayWayAdapter(membershipPayWays);
                mRecyclerView.setAdapter(membershipPayWayAdapter);
            } else {
                PayWayAdapter payWayAdapter = new PayWayAdapter(diamondPayWays);
                payWayAdapter.setSelectListener(new PayWayAdapter.PayWaySelectListener() {
                    @Override
                    public void onSelected(PayWayResponse item) {
                        // The bonus label hides when presentRate is 0. The label text is still set
                        // in every case. Example: presentRate 0.1 with 100 items shows "+10", and
                        // the cast drops any fraction, so a product of 12.7 shows as "+12".
                        if (item.presentRate == 0) {
                            tvOffBean.setVisibility(View.GONE);
                        } else {
                            tvOffBean.setVisibility(View.VISIBLE);
                        }
                        tvOffBean.setText("+" + (int)(item.presentRate * liveProductItem.getItemCount()));
                    }
                });
                mRecyclerView.setAdapter(payWayAdapter);
            }
        } else {
            if (PayHelper.isTypeOne(productType)) { // 订阅
                PayWayAdapter membershipPayWayAdapter = new PayWayAdapter(membershipPayWays);
                mRecyclerView.setAdapter(membershipPayWayAdapter);
            } else {
                PayWayAdapter payWayAdapter = new PayWayAdapter(diamondPayWays);
                payWayAdapter.setSelectListener(new PayWayAdapter.PayWaySelectListener() {
                    @Override
                    public void onSelected(PayWayResponse item) {
                        if (item.presentRate == 0) {
                            tvOffBean.setVisibility(View.GONE);
                        } else {
                            tvOffBean.setVisibility(View.VISIBLE);
                        }
                        tvOffBean.setText("+" + (int)(item.presentRate * liveProductItem.getItemCount()));
                    }
                });
                mRecyclerView.setAdapter(payWayAdapter);
            }
        }
    }

    /**
     * 初始化支付通道列表
     */
    public static void loadPayWays() {
        // A request is made only while either list is null. After a non-empty success both lists
        // exist, so later calls do nothing until the process restarts. A null or empty result, or
        // any failure, leaves them null, and the next call tries again.
        if (membershipPayWays == null || diamondPayWays == null) {
            UserBaseAo userBaseAo = new UserBaseAo();
            // The stored register and its userInfo are dereferenced here, so a user must already
            // be registered before this is called.
            RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
            userBaseAo.userId = registerBean.userInfo.userId;
            userBaseAo.flag = 0;
            PayApi.queryAppPayChannels(userBaseAo, new RetrofitCallback<List<PayWayResponse>>() {
                @Override
                public void onSuccess(List<PayWayResponse> result) {
                    if (result == null || result.size() <= 0) {
                        return;
                    }
                    membershipPayWays = new ArrayList<>();
                    diamondPayWays = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        // Only payType 0 goes to the gem list. Every other value goes to the
                        // membership list, so an unknown type ends up offered for membership.
                        if (result.get(i).payType == 0) {//宝石
                            diamondPayWays.add(result.get(i));
                        } else {//订阅
                            membershipPayWays.add(result.get(i));
                        }
                    }
                    // 第一个选中
                    if (diamondPayWays.size() > 0) {
                        // The first entry of each list is marked selected, so choosePayChannel
                        // finds a channel even if the user never touches the list.
                        diamondPayWays.get(0).isSelect = true;
                    }
                    // 第一个选中
                    if (membershipPayWays.size() > 0) {
                        membershipPayWays.get(0).isSelect = true;
                    }
                }
            });
        }
    }

    /**
     * 选择支付通道
     */
    private void choosePayChannel() {
        // A visible channel list starts from payMode 4 and leaves payChannel as it is. In the
        // radio fallback, the first radio sets payMode 4 with a fixed channel, while the other
        // radio sets payMode 0 and keeps the current payChannel.
        if (mRecyclerView.getVisibility() == View.VISIBLE) {//通道列表
            payMode = 4;
        } else {
            if (rbDokypay.isChecked()) {
                payMode = 4;
                payChannel = "paytm";
            } else {
                payMode = 0;
            }
        }

        // The list is again chosen by channelType when the server config gave one, else by
        // productType. Within the list the first item with isSelect set wins: its payChannel is
        // copied, and payMode drops to 0 only when that channel is "googleplay". If no item is
        // selected, the values set above stay.
        if (channelType != -1) {
            if (PayHelper.isTypeOne(channelType)) { // 订阅
                if(PayManager.getInstance().isPaySwitchOn()) {
                    if (membershipPayWays != null && membershipPayWays.size() > 0) {
                        for (int i = 0; i < membershipPayWays.size(); i++) {
                            if (membershipPayWays.get(i).isSelect) {
                                if ("googleplay".equals(membershipPayWays.get(i).payChannel)) {
                                    payMode = 0;
                                }
                                payChannel = membershipPayWays.get(i).payChannel;
                                break;
                            }
                        }
                    }
                }
            } else { // 宝石
                if(PayManager.getInstance().isPaySwitchOn()) {
                    if (diamondPayWays != null && diamondPayWays.size() > 0) {
                        for (int i = 0; i < diamondPayWays.size(); i++) {
                            if (diamondPayWays.get(i).isSelect) {
                                if ("googleplay".equals(diamondPayWays.get(i).payChannel)) {
                                    payMode = 0;
                                }
                                payChannel = diamondPayWays.get(i).payChannel;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (PayHelper.isTypeOne(productType)) { // 订阅
                if(PayManager.getInstance().isPaySwitchOn()) {
                    if (membershipPayWays != null && membershipPayWays.size() > 0) {
                        for (int i = 0; i < membershipPayWays.size(); i++) {
                            if (membershipPayWays.get(i).isSelect) {
                                if ("googleplay".equals(membershipPayWays.get(i).payChannel)) {
                                    payMode = 0;
                                }
                                payChannel = membershipPayWays.get(i).payChannel;
                                break;
                            }
                        }
                    }
                }
            } else { // 宝石
                if(PayManager.getInstance().isPaySwitchOn()) {
                    if (diamondPayWays != null && diamondPayWays.size() > 0) {
                        for (int i = 0; i < diamondPayWays.size(); i++) {
                            if (diamondPayWays.get(i).isSelect) {
                                if ("googleplay".equals(diamondPayWays.get(i).payChannel)) {
                                    payMode = 0;
                                }
                                payChannel = diamondPayWays.get(i).payChannel;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A Play purchase needs SkuDetails. If none was found earlier, the product catalogue of
        // the right kind is reloaded and payment starts only in that load's onSuccess, so a failed
        // load starts nothing. All other routes start at once.
        if (payMode == 0) {
            if (skuDetails == null) {
                if (PayHelper.isTypeOne(productType)) {
                    PayManager.getInstance().loadSubProductItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                        @Override
                        public void onSuccess(List<LiveProductItem> result) {
                            skuDetails = PayHelper.findSku(PayHelper.isTypeOne(productType), liveProductItem.getConfigId());
                            startPayment(liveProductItem);
                        }
                    });
                } else {
                    PayManager.getInstance().loadProductItems(mContext, new RetrofitCallback<List<LiveProductItem>>() {
                        @Override
                        public void onSuccess(List<LiveProductItem> result) {
                            skuDetails = PayHelper.findSku(PayHelper.isTypeOne(productType), liveProductItem.getConfigId());
                            startPayment(liveProductItem);
                        }
                    });
                }
            } else {
                startPayment(liveProductItem);
            }
        } else {
            startPayment(liveProductItem);
        }
    }

    /**
     * 订阅页面的取消支付
     */
    private void onMembershipPayCancelled() {
        // The cancel event carries the anchor and source stored statically in PayFromSource, then
        // the dialog closes.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("anchor_id", PayFromSource.robotUid);
        hashMap.put("from", PayFromSource.payFrom);
        hashMap.put("anchorname", String.valueOf(PayFromSource.robotNickName));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_members_payment_method_cancel", hashMap);
        dismiss();
    }

    /**
     * Public entry point that just re-runs setUI, so the config callback and outside callers can
     * refresh the product and pay controls.
     */
    public void updateUi() {
        setUI();
    }

    private void setUI() {
        // The SKU is refreshed on every UI update. The null check after it covers views that
        // initViews has not yet assigned.
        skuDetails = PayHelper.findSku(PayHelper.isTypeOne(productType), liveProductItem.getConfigId());
        if (tvProductName == null) {
            return;
        }
        tvProductName.setText(liveProductItem.getName());

        // With an empty title the price gets a fixed rupee sign. Otherwise the title's first
        // character is used as the prefix: a title "$ Gold" and price 99 give "$99". A non-empty
        // title is needed for substring(0, 1) to work.
        if (TextUtils.isEmpty(liveProductItem.getTitle())) {
            tvPrice.setText("₹" + liveProductItem.getPrice());
        } else {
            tvPrice.setText(liveProductItem.getTitle().substring(0, 1) + liveProductItem.getPrice());

        }

        // The fallback hides the first radio and its icon, shows rb_google with its icon, checks
        // it, and shows the llExamine block in place of the list. It is used when the switch is
        // off or when the list for this productType is null or empty.
        if(PayManager.getInstance().isPaySwitchOn()) {
            if (PayHelper.isTypeOne(productType)) {//订阅
                if (membershipPayWays != null && membershipPayWays.size() > 0) {
                    initPayWayList();
                } else {
                    rbDokypay.setVisibility(View.GONE);
                    ivDokypay.setVisibility(View.GONE);
                    ivGoogle.setVisibility(View.VISIBLE);
                    rbGoogle.setVisibility(View.VISIBLE);
                    rgPayWay.check(R.id.rb_google);
                    mRecyclerView.setVisibility(View.GONE);
                    llExamine.setVisibility(View.VISIBLE);
                }
            } else { //宝石
                if (diamondPayWays != null && diamondPayWays.size() > 0) {
                    initPayWayList();
                } else {
                    rbDokypay.setVisibility(View.GONE);
                    ivDokypay.setVisibility(View.GONE);
                    ivGoogle.setVisibility(View.VISIBLE);
                    rbGoogle.setVisibility(View.VISIBLE);
                    rgPayWay.check(R.id.rb_google);
                    mRecyclerView.setVisibility(View.GONE);
                    llExamine.setVisibility(View.VISIBLE);
                }
            }
        }else{
            rbDokypay.setVisibility(View.GONE);
            ivDokypay.setVisibility(View.GONE);
            ivGoogle.setVisibility(View.VISIBLE);
            rbGoogle.setVisibility(View.VISIBLE);
            rgPayWay.check(R.id.rb_google);
            mRecyclerView.setVisibility(View.GONE);
            llExamine.setVisibility(View.VISIBLE);
        }

    }

    public void startPayment(LiveProductItem liveProductItem) {
        // The loading spinner shows only when the app config key "paydialog_show" is exactly "1".
        // TextUtils.equals treats a missing value as not equal.
        if(TextUtils.equals(ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("paydialog_show"), "1")) {
            LoadingDialog.getInstance(getContext()).show();
        }
        // The stored register's userInfo must exist, since its userId is read later inside the
        // order callback.
        UserInfoBean userInfoBean = UserStore.getRegister(mContext).userInfo;

        String productId = liveProductItem.getConfigId();
        // This local lookup shadows the skuDetails field and is what createOrder and the Play
        // launch receive, so a null result here is passed on unchanged.
        SkuDetails skuDetails = PayHelper.findSku(PayHelper.isTypeOne(productType), liveProductItem.getConfigId());
        int productIdType = 0;
        if (PayHelper.isTypeOne(productType)) {
            productIdType = 1;
        }

        // 创建订单
        PayHelper.createOrder(mContext, skuDetails, productId, payMode, liveProductItem, productIdType, 0, payChannel, channelType, new PayHelper.CreateOrderListener() {

            @Override
            public void onOrderCreated(CreateOrderNewAo createOrderAo, Order orderNew) {
                // 创建订单成功回调
                try {
                    LoadingDialog.getInstance(getContext()).hide();
                }catch (Exception e) {

                }
                // payMode 0 goes to Play Billing, using the order extra JSON parsed into
                // OrderResponseExtra. Any other mode hands the order to PayHelper.payOrder, and a
                // failed UPI launch calls startPayment again, which creates a fresh order.
                if (payMode == 0) {

                    OrderResponseExtra orderResponseExtra = JsonUtils.fromJson(orderNew.getExtra(), OrderResponseExtra.class);
                    if (PayHelper.isTypeOne(productType)) {//订阅
                        Integer upGrade = orderResponseExtra.subUpGrade;
                        String currentId = PayManager2.getCurrentId();
                        String orderId = "";
                        String orderToken = "";
                        GPTokenAndOrderId orderInfo = PayManager2.getOldOrderInfo();

                        if (orderInfo != null) {
                            orderId = orderInfo.oldOrdId;
                            orderToken = orderInfo.oldPurchaseToken;
                        }
                        // Buying the same product id that PayManager2 reports as current forces
                        // upgrade type 2, whatever the server extra said. Any stored old order id
                        // and token are passed along so the purchase can replace the earlier
                        // subscription.
                        if (currentId.equals(productId)) {
                            upGrade = 2;
                        }
                        launchSubscriptionPurchase(skuDetails, orderNew.orderId, userInfoBean.userId, orderId, upGrade, orderToken);
                    } else {
                        launchBeanPurchase(skuDetails, orderNew.orderId, userInfoBean.userId, productId);
                    }
                } else {
                    PayHelper.payOrder(PayDialog.this, mContext, orderNew, new PayHelper.UpiLaunchListener() {
                        @Override
                        public void onUpiLaunchFailed() {
                            startPayment(liveProductItem);
                        }
                    });
                }

            }

            @Override
            public void onError() {
                try {
                    LoadingDialog.getInstance(getContext()).hide();
                }catch (Exception e) {

                }
            }
        });


    }

    private void launchSubscriptionPurchase(SkuDetails skuDetails,
                                            final String orderId,
                                            String userId,
                                            String oldOrderId,
                                            Integer upGradeType,
                                            String oldOrderToken) {
        PayResultCallback payModeCallback = new PayResultCallback() {
            @Override
            public void onPayResult(PayResult payResult) {
                // A successful purchase logs, toasts, then calls signSubscriptions. Only when that
                // call succeeds is the stored register updated with vipStatus 1 and saved, user
                // properties and the account detail refreshed, and the dialog dismissed if it is
                // still showing.
                if (payResult.isSuccess()) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_PaySuccess_vip0", hashMap);
                    ToastUtils.show(R.string.str_subscribe_success);
                    PayManager2.signSubscriptions(new PayCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            try {
                                RegisterBean registerBean = UserStore.getRegister(AppContextHolder.getContext());
                                registerBean.userInfo.vipStatus = 1;
                                UserStore.saveRegister(AppContextHolder.getContext(), registerBean);
                                EventTracker.getInstance().refreshUserProperties(AppContextHolder.getContext());
                                ServiceLocator.getService(DorvolioService.class).getAccountDetail(true);
                                LoadingDialog.getInstance(mContext).hide();
                                if (PayDialog.this.isShowing()) {
                                    PayDialog.this.dismiss();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // 订阅失败
                            if (payResult.isSuccess()) {
                                ToastUtils.show(R.string.str_purchase_fail);
                            }
                            // Failures here are reported with the server order id, while
                            // launchBeanPurchase reports with the product id.
                            trackPayFailed(t.getMessage(), orderId);
                        }
                    });
                } else {
                    // 支付失败
                    Logger.logWithTag("PayManager", "payFail  "+ payResult.getMessage() + "  "+ "payCode "+ payResult.getCode() + "  " + "payMessage "+ payResult.getMessage());
                }

                if (!payResult.isSuccess()) {
                    // Result code 6 gets an extra permission toast before the failure is tracked.
                    // Every non-success result is tracked.
                    if (payResult.getCode() == 6) {
                        ToastUtils.show(R.string.str_please_check_google_play_permission);
                    }
                    trackPayFailed(payResult.getMessage(), orderId);
                }
            }
        };
        // true selects the subscription flow. The loading dialog is hidden as soon as
        // startPurchase returns, before any purchase result arrives.
        PayManager.getInstance().startPurchase(true, skuDetails, orderId, userId, payModeCallback, oldOrderId, upGradeType, oldOrderToken);

        LoadingDialog.getInstance(mContext).hide();
    }

    private void launchBeanPurchase(SkuDetails skuDetails,
                                    final String orderId,
                                    String userId,
                                    String goodId) {
        final String productId = goodId;
        PayResultCallback payModeCallback = new PayResultCallback() {
            @Override
            public void onPayResult(PayResult payResult) {
                try {
                    // signInAppPurchases is called for every result, success or not. On its
                    // success the purchase toast and account refresh happen only for a successful
                    // payment, but the dialog is dismissed in both cases.
                    PayManager2.signInAppPurchases(new PayCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            if(payResult.isSuccess()){
                                HashMap<String, String> hashMap = new HashMap<>();
                                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_GP_PaySuccess_bean0", hashMap);
                                ToastUtils.show(R.string.str_purchase_success);
                                ServiceLocator.getService(DorvolioService.class).getAccountDetail(false);
                            }try{
                                if (isShowing()) {
                                    dismiss();
                                }
                            }catch (Exception e){

                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if(payResult.isSuccess()){
                                ToastUtils.show(R.string.str_purchase_fail);
                            }
                            trackPayFailed(t.getMessage(), productId);
                        }
                    });
                    // 支付失败
                    if(!payResult.isSuccess()){
                        // Payment failures are tracked right away, independent of the sign call
                        // above, so a failed payment whose sign call also fails is tracked twice.
                        if (payResult.getCode() == 6) {
                            ToastUtils.show(R.string.str_please_check_google_play_permission);
                        }
                        trackPayFailed(payResult.getMessage(), productId);
                    }
                } catch (StackOverflowError error) {

                }
            }
        };
        // false selects the one-time flow, with no old order, upgrade type or token.
        PayManager.getInstance().startPurchase(false, skuDetails, orderId, userId, payModeCallback, "", null, null);
    }

    public void logSubscribeEvent(String orderId, String productId, double amount) {
    }

    private void trackMembershipPayClick() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("product_id", liveProductItem.getConfigId());
        hashMap.put("anchor_id", PayFromSource.robotUid);
        hashMap.put("from", PayFromSource.payFrom);
        hashMap.put("anchorname", String.valueOf(PayFromSource.robotNickName));
        // The method label follows the first radio button even when the channel list was used. In
        // that case payChannel holds the actual list choice.
        hashMap.put("payment_method", rbDokypay.isChecked() ? "ptm" : "gpay");
        hashMap.put("payChannel", payChannel);
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_members_pay_click", hashMap);
    }

    private void trackPayFailed(String payMessage, String goodId) {
        // The loading dialog is hidden first, so every failure path that reaches here clears the
        // spinner. payment_method is always "gpay" in this event.
        LoadingDialog.getInstance(mContext).hide();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("product_id", goodId);
        hashMap.put("payment_method", "gpay");
        hashMap.put("anchor_id", PayFromSource.robotUid);
        hashMap.put("from", PayFromSource.payFrom);
        hashMap.put("reason", payMessage);

        if (PayHelper.isTypeOne(productType)) {//订阅
            EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_members_pay_failed", hashMap);
        } else {
            EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_pay_failed", hashMap);
        }
    }

    private void trackDiamondsPayClick() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("product_id", liveProductItem.getConfigId());
        hashMap.put("anchor_id", PayFromSource.robotUid);
        hashMap.put("from", PayFromSource.payFrom);
        hashMap.put("anchorname", String.valueOf(PayFromSource.robotNickName));
        hashMap.put("payment_method", rbDokypay.isChecked() ? "ptm" : "gpay");
        hashMap.put("payChannel", payChannel);
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_pay_click", hashMap);
    }

    private void onDiamondsPayCancelled() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("anchor_id", PayFromSource.robotUid);
        hashMap.put("from", PayFromSource.payFrom);
        hashMap.put("anchorname", String.valueOf(PayFromSource.robotNickName));
        EventTracker.getInstance().onKVEvent(mContext, "Dorvolio_Diamonds_payment_method_cancel", hashMap);
        dismiss();
    }

    /**
     * EventBus registration happens right after the window shows and is undone in dismiss. show
     * and dismiss must alternate, because EventBus rejects registering a subscriber that is
     * already registered. Opening the sheet also logs a pay click event.
     */
    @Override
    public void show() {
        super.show();
        EventBus.getDefault().register(this);
        if (PayHelper.isTypeOne(productType)) { // 订阅
            trackMembershipPayClick();
        } else {
            trackDiamondsPayClick();
        }
    }

    @Override
    public void dismiss() {
        // Clears the static PayHelper.upiLaunchFailed flag so the next payment starts without it.
        super.dismiss();
        EventBus.getDefault().unregister(this);
        PayHelper.upiLaunchFailed = false;
        // The sheet no longer holds back incoming calls.
        UserSessionState.isVideoOn = false;
    }

    @Subscribe
    public void getEventBusData(EventBusBaseData eventBusBaseData) {
        // Any posted EventBusBaseData whose KEY equals payMentActivityEvent starts a new payment
        // for this dialog's product. It runs through startPayment with the current payMode and
        // payChannel, so a new order is created.
        if (TextUtils.equals(eventBusBaseData.KEY, EventBusBaseData.payMentActivityEvent)) {
            startPayment(liveProductItem);
        }
    }

}
