/*
 * Starts in-app payments and prepares them. createOrder builds an order request from the
 * registered user, an optional store sku and a LiveProductItem, sets bizVersion from the UPI
 * handlers found on the device, posts it through PayApi and passes the server's Order to a
 * CreateOrderListener. payOrder then reads that Order's JSON extra and launches a wallet app by
 * component, a UPI handler, a notice screen or a web page. The static upiLaunchFailed flag links
 * the two: after a failed UPI launch on Android 11 and later, createOrder stops forcing bizVersion
 * 2. The remaining helpers query the package manager, find store skus and compare version strings.
 */
package com.dorvolio.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.DeviceUtils;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.vivashow.library.commonutils.ToastUtils;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.LiveProductItem;
import com.belrivex.service.pay.PayFromSource;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.dynamicload.framework.context.AppContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.activity.AppChooserDialog;
import com.dorvolio.pay.activity.PaymentActivity;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.requestAo.OrderExtra;
import com.dorvolio.pay.response.Order;
import com.dorvolio.pay.response.OrderResponseExtra;
import com.dorvolio.pay.response.PayConfigBean;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayHelper {
    /**
     * Compared with the payway argument in createOrder; only this value runs the
     * billing-connection and sku checks after the order is created.
     */
    public static final int PAY_WAY_GOOGLE = 0;
    public static final int PAY_TYPE_4 = 4;
    public static final int PAY_TYPE_6 = 6;
    public static final int PAY_TYPE_7 = 7;

    /**
     * Shared across calls: payOrder sets it when the Android 11+ UPI launch throws, and
     * createOrder reads it. Nothing in this class sets it back to false, so once set it holds for
     * the life of the process.
     */
    public static boolean upiLaunchFailed = false;

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ENABLED = 1;

    /**
     * Callback for createOrder. onOrderCreated receives both the request sent and the server's
     * Order. onError covers server error, exception and no network. Neither method runs when no
     * user is registered or when the Google checks in onSuccess return early.
     */
    public interface CreateOrderListener {
        void onOrderCreated(CreateOrderNewAo orderAo, Order order);

        void onError();
    }

    /**
     * Hides the loading dialog, parses order.getExtra() into OrderResponseExtra and picks one
     * route. A non-null txnToken starts the wallet package by explicit component. A non-empty upi
     * string starts a UPI handler, or PaymentActivity when notice is set. Anything else opens
     * thirdPayUrl in the web view. mContext must be an Activity on the token route, because it is
     * cast there to start for a result.
     */
    public static void payOrder(Dialog dg, Context mContext, Order order, UpiLaunchListener listener) {
        LoadingDialog.getInstance(mContext).hide();
        String orderRes = order.getExtra();

        OrderResponseExtra responseExtra = new Gson().fromJson(orderRes, OrderResponseExtra.class);

        try {
            Intent intentPayPaytm = new Intent();
            Bundle b = new Bundle();

            // The token route puts amount, order id, token and merchant id in a nested Bundle
            // under "bill". The result returns to the calling Activity's onActivityResult with
            // request code 999.
            if (responseExtra.txnToken != null) {
                dg.dismiss();
                b.putDouble("nativeSdkForMerchantAmount", responseExtra.thirdAmount);
                b.putString("orderid", responseExtra.thirdOrderId);
                b.putString("txnToken", responseExtra.txnToken);
                b.putString("mid", responseExtra.mid);
                intentPayPaytm.setComponent(
                        new ComponentName(
                                "net.one97.paytm",
                                "net.one97.paytm.AJRJarvisSplash"));
                intentPayPaytm.putExtra("paymentmode", 2);
                intentPayPaytm.putExtra("bill", b);
                ((Activity) mContext).startActivityForResult(intentPayPaytm, 999);

            } else if (!TextUtils.isEmpty(responseExtra.upi)) {

                // With notice set, the decoded URL goes to PaymentActivity and the method returns
                // without dismissing dg.
                if(responseExtra.notice){
                    Intent intent = new Intent(mContext, PaymentActivity.class);
                    intent.putExtra("upiUrl",URLDecoder.decode(responseExtra.upi));
                    intent.putExtra("orderId ",order.orderId);
                    mContext.startActivity(intent);
                    return;

                }
                String url = URLDecoder.decode(responseExtra.upi);

                Intent upiIntent = new Intent(Intent.ACTION_VIEW);
                upiIntent.setData(Uri.parse(url));

                // On Android 11 and later the handler query is skipped and the link is started
                // directly. FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw rather
                // than fall back to a browser, and that throw sets upiLaunchFailed and notifies
                // listener. dg stays open on this route.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        String path = url;
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
                        mContext.startActivity(intent1);
                    } catch (Exception e) {
                        upiLaunchFailed = true;

                        if (listener != null) {
                            listener.onUpiLaunchFailed();
                        }
                    }

                    return;
                }

                // Below Android 11 the device is queried first. hasUpiApp also logs the handler
                // count, then a second query with the same intent fills the chooser dialog.
                if (hasUpiApp(AppContextHolder.getContext(), upiIntent)) {
                    dg.dismiss();

                    List<ResolveInfo> resolvers = queryPayApps(AppContextHolder.getContext(), upiIntent);
                    showUpiAppChooser(resolvers, upiIntent);
                } else {
                    ToastUtils.showText("Can't find UPI App, please select other payment method.");
                }
            } else {
                dg.dismiss();
                ServiceLocator.getService(DorvolioService.class).startNormalWebview(mContext, responseExtra.thirdPayUrl, "NO_TITLE");
            }
        } catch (ActivityNotFoundException e) {
            // A missing activity falls back to the web page, for example when the wallet package
            // is absent on the token route. Any other exception falls back the same way.
            dg.dismiss();
            ServiceLocator.getService(DorvolioService.class).startNormalWebview(mContext, responseExtra.thirdPayUrl, "NO_TITLE");
        } catch (Exception e) {
            e.printStackTrace();
            dg.dismiss();
            ServiceLocator.getService(DorvolioService.class).startNormalWebview(mContext, responseExtra.thirdPayUrl, "NO_TITLE");
        }
    }

    /**
     * The chooser attaches to whatever Activity AppActivityManager reports as current, not to the
     * caller's context.
     */
    private static void showUpiAppChooser(List<ResolveInfo> resolvers, Intent intent) {
        AppChooserDialog chooserDialog = new AppChooserDialog(AppActivityManager.getInstance().getCurrentActivity(), resolvers, intent, null);
        chooserDialog.show();
    }

    /**
     * Returns true when at least one activity resolves the intent. First it sends two analytics
     * events, each carrying the count in the map. One has the count in its name, so three handlers
     * give UPi_Pay_AppNum_InPhone3, and the other is a fixed UPi_Pay_AppNum.
     */
    public static boolean hasUpiApp(Context context, Intent chooserIntent) {
        List<ResolveInfo> resolvers = queryPayApps(context, chooserIntent);
        HashMap<String, String> map = new HashMap<>();
        if (resolvers != null && resolvers.size() > 0) {
            map.put("upiAppNum", String.valueOf(resolvers.size()));
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "UPi_Pay_AppNum_InPhone" + String.valueOf(resolvers.size()), map);
        } else {
            map.put("upiAppNum", String.valueOf("0"));
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "UPi_Pay_AppNum_InPhone0", map);
        }

        EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "UPi_Pay_AppNum", map);
        return resolvers != null && resolvers.size() > 0;
    }

    public static List<ResolveInfo> queryPayApps(Context context, Intent chooserIntent) {
        PackageManager manager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity could pick.
        return manager.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * True when the installed wallet package's versionName is at least 8.6.0. When the package is
     * absent its version is null and compareVersion returns 1, so this also returns true.
     */
    private static boolean isPaytmVersionSupported(Context context) {
        String paytmVersion = getPaytmVersion(context);
        boolean paytmSupported = compareVersion(paytmVersion, "8.6.0") >= 0;
        return paytmSupported;
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    private static String getPaytmVersion(Context context) {
        final String paytmPackageName = "net.one97.paytm";
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo pInfo = pm.getPackageInfo(paytmPackageName, PackageManager.GET_ACTIVITIES);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // paytm is not installed
        }
        return version;
    }

    /**
     * Returns the sign of a compared to b, taking dot-separated segments as numbers. An empty or
     * null side returns 1. Example: 8.10 against 8.6.0 matches at 8, then compares 10 with 6
     * numerically and returns 1, where a string comparison would rank 10 below 6.
     */
    private static int compareVersion(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return 1;
        }

        String[] arrayA = a.split("\\.");
        String[] arrayB = b.split("\\.");

        int i = 0;
        while (i < arrayA.length && i < arrayB.length && arrayA[i].equalsIgnoreCase(arrayB[i])) {
            i++;
        }

        // When every shared segment matches, the longer string ranks higher: 8.6 against 8.6.0
        // stops with i at 2 and returns -1.
        if (i < arrayA.length && i < arrayB.length) {
            return Integer.signum(Integer.valueOf(arrayA[i]).compareTo(Integer.valueOf(arrayB[i])));
        } else {
            return Integer.signum(arrayA.length - arrayB.length);
        }
    }

    /**
     * 创建订单
     *
     * @param mContext          mContext
     * @param sku               商品
     * @param configId          configId
     * @param payway            payway
     * @param item              丰富信息
     * @param createOrderListener createOrderListener
     */
    public static void createOrder(final Context mContext, SkuDetails sku, final String configId, final int payway, LiveProductItem item, int buyGoodsType, int payMode, String payChannel, int channelType,
                                   final CreateOrderListener createOrderListener) {

        // With no registered user the method returns silently, and the listener gets neither
        // callback.
        UserInfoBean userInfo = UserStore.getRegister(mContext).userInfo;
        if (userInfo == null)
            return;

        CreateOrderNewAo orderAo = new CreateOrderNewAo();
        orderAo.androidVersion = Build.VERSION.SDK_INT;
        orderAo.userId = userInfo.userId;
        orderAo.channel = "googleplay";
        orderAo.payWay = payway;
        // Micros are divided as a double to keep the fraction, so 149990000 micros gives 149.99.
        // With no sku, the price, INR and configId come from item and the arguments.
        orderAo.payPrice = sku == null ? (float) item.getPrice() : (float) (sku.getPriceAmountMicros() / 1000000.0);
        orderAo.currency = sku == null ? "INR" : sku.getPriceCurrencyCode();
        // goodsUniqueCode is the sku id when a sku is given, otherwise configId. item is still
        // read below for msQuery, so it must be non-null even when a sku is present.
        orderAo.goodsUniqueCode = sku == null ? configId : sku.getSku();
        orderAo.buyGoodsType = buyGoodsType;
        orderAo.payMode = payMode;

        // -1 means channelType keeps its default in CreateOrderNewAo.
        if (channelType != -1) {
            orderAo.channelType = channelType;
        }
        orderAo.payChannel = payChannel;

        // pmId is set only when the wallet package is present on the device; otherwise it keeps
        // its default.
        if (isPackageInstalled(mContext, "net.one97.paytm")) {
            orderAo.pmId = "paytm.invoke";
        }

        OrderExtra orderExtra = new OrderExtra();
        OrderExtra.BranchBean branchBean = new OrderExtra.BranchBean();
        // Empty string when no advertising id has been stored.
        branchBean.aaid = PrefUtils.getString(mContext, PreferenceKeys.googleAdIdKey, "");

        branchBean.ip = DeviceUtils.getLocalIp();
        branchBean.os = "Android";
        orderExtra.branch = branchBean;

        OrderExtra.MsQueryBean msQueryBean = new OrderExtra.MsQueryBean();
        msQueryBean.channel = item.getChannel();
        msQueryBean.itemType = item.getItemType();
        msQueryBean.type = item.type;
        orderExtra.msQuery = msQueryBean;

        OrderExtra.RobotBean robotBean = new OrderExtra.RobotBean();
        // These values are read from PayFromSource's static fields at call time, so they reflect
        // whatever was last stored there.
        robotBean.robotNickName = PayFromSource.robotNickName;
        robotBean.robotUid = PayFromSource.robotUid;
        robotBean.payFrom = PayFromSource.payFrom;
        Logger.logWithTag("IRongIMServiceImp", "robotNickName  " + PayFromSource.robotNickName + " payFrom " + PayFromSource.payFrom + " robotUid " + PayFromSource.robotUid);
        orderExtra.robot = robotBean;

        orderExtra.anchorNickName = PayFromSource.robotNickName;

        // extra goes to the server as a JSON string inside the request, not as a nested object.
        orderAo.extra = new Gson().toJson(orderExtra);

        Intent upiIntent = new Intent(Intent.ACTION_VIEW);

        String uipPayDefaultUrl = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("uipPayDefaultUrl");

        String payChannelUrl = "upi://pay?pa=pay-kun@paytm&pn=PAYKUN%20PAYMENT%20SOLUTIONS%20PRIVATE%20LI&mc=4816&tid=PYTM20210814193630663026&tr=20210814193630663026&am=99&cu=INR";

        // A non-empty uipPayDefaultUrl from app config replaces the built-in URL. Either way the
        // URL only builds the probe intent for countUpiApps and is never launched here.
        if (!TextUtils.isEmpty(uipPayDefaultUrl)) {
            payChannelUrl = uipPayDefaultUrl;
        }
        upiIntent.setData(Uri.parse(payChannelUrl));

        // bizVersion 2 when a supported UPI app can handle the payment
        int upiCount = countUpiApps(AppContextHolder.getContext(), upiIntent);
        if (upiCount > 0) {
            orderAo.bizVersion = 2;
        } else {
            orderAo.bizVersion = 1;
        }

        // On Android 11 and later bizVersion is forced to 2 whatever the count, unless an earlier
        // payOrder call has set upiLaunchFailed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !upiLaunchFailed) {
            orderAo.bizVersion = 2;
        }

        // The callbacks run later. The anonymous class captures orderAo and sku, so it sees the
        // request exactly as built here.
        PayApi.createOrder(orderAo, new RetrofitCallback<Order>() {
            @Override
            public void onSuccess(final Order data) {
                LoadingDialog.getInstance(mContext).hide();
                // For the Google pay way, the order reaches the listener only if the billing
                // client is connected and a sku was found. With no sku, a product refresh is
                // requested and the user is asked to wait, and the order already created is not
                // passed on.
                if (payway == PAY_WAY_GOOGLE) {
                    if (!PayManager.getInstance().isConnected()) {
                        ToastUtils.showMessage(mContext, "google service not connect", 0);
                        return;
                    }
                    if (sku == null) {
                        PayManager.getInstance().requestGetSkuItems(mContext);
                        ToastUtils.showMessage(mContext, "Please Wait", 0);
                        return;
                    }
                }

                if (createOrderListener != null) {
                    // Exceptions thrown by the listener are caught and dropped, so they never
                    // reach the network callback.
                    try {
                        createOrderListener.onOrderCreated(orderAo, data);
                    } catch (Exception e) {

                    }
                }
            }

            // Server errors are logged and tracked as Dorvolio_recharge_Error with the message. A
            // toast is then shown, and the listener's onError is called.
            @Override
            public void onError(int errorType, String errorMessage) {
                super.onError(errorType, errorMessage);
                Logger.logWithTag("OkHttpResult", "errorMessage  " + errorMessage);
                LoadingDialog.getInstance(mContext).hide();
                HashMap<String, String> map = new HashMap<>();
                map.put("errorMessage", errorMessage);
                EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_recharge_Error", map);
                ToastUtils.show(R.string.str_create_order_failed);
                if (createOrderListener != null) {
                    createOrderListener.onError();
                }
            }

            // Exceptions and a missing network only notify the listener, after the base class has
            // handled them.
            @Override
            public void onException(Throwable e) {
                super.onException(e);
                if (createOrderListener != null) {
                    createOrderListener.onError();
                }
            }

            @Override
            public void onNoNetWork() {
                super.onNoNetWork();
                if (createOrderListener != null) {
                    createOrderListener.onError();
                }
            }
        });
    }

    /**
     * Counts the activities that resolve upiIntent, filtered by the upi_app config. That config is
     * a JSON array of PayConfigBean, and each entry's getPageName is compared with each handler's
     * package name. Example: handlers A, B and C with config [B, C] give 2. A null or empty config
     * counts every handler, and a null query result gives 0.
     */
    public static int countUpiApps(Context context, Intent upiIntent) {
        String appConfigByKey = ServiceLocator.getService(DorvolioService.class).getAppConfigByKey("upi_app");
        List<ResolveInfo> resolveInfos = queryPayApps(context, upiIntent);

        if (resolveInfos != null) {
            List<ResolveInfo> matchedApps = new ArrayList<>();
            List<PayConfigBean> list = new Gson().fromJson(appConfigByKey, new TypeToken<ArrayList<PayConfigBean>>() {
            }.getType());

            if (list != null && list.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    Log.e("AppName", " name " + resolveInfo.activityInfo.packageName + "  " + resolveInfo.loadLabel(AppContextHolder.getContext().getPackageManager()));
                    // Every config entry is checked for each handler, so a package listed twice in
                    // the config is counted twice.
                    for (PayConfigBean payConfigBean : list) {
                        if (TextUtils.equals(resolveInfo.activityInfo.packageName, payConfigBean.getPageName())) {
                            matchedApps.add(resolveInfo);
                        }
                    }
                }
                return matchedApps.size();
            } else {
                return resolveInfos.size();
            }
        }
        return 0;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so those count
     * as installed too. An empty or null name returns false without a lookup.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        if (TextUtils.isEmpty(packagename)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 查找sku
     *
     * @param configId configId
     * @return SkuDetails
     */
    public static SkuDetails findSku(boolean isSubscribe, String configId) {
        // Searches PayManager's subscription list or its one-time list and returns the first sku
        // whose id equals configId exactly. Returns null when the list is empty or has no match,
        // including when configId is null.
        Logger.logWithTag("PayManager", "configId  " + configId);
        List<SkuDetails> skuList;
        if (isSubscribe) {
            skuList = PayManager.getInstance().getSubSkuList();
        } else {
            skuList = PayManager.getInstance().getSkuList();
        }
        if (skuList != null && skuList.size() > 0) {
            for (SkuDetails sku : skuList) {
                if (sku.getSku().equals(configId)) {
                    return sku;
                }
            }
        }
        return null;
    }

    /**
     * True only for the value 1.
     */
    public static boolean isTypeOne(int type) {
        return type == 1;
    }

    /**
     * Notified only from the Android 11 and later UPI branch of payOrder, after upiLaunchFailed
     * has been set.
     */
    interface UpiLaunchListener {
        void onUpiLaunchFailed();
    }
}
