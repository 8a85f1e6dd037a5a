/*
 * Exposes payment-page callbacks to JavaScript running in one WebView. Page scripts can close the
 * hosting Activity, post a friend-list event on EventBus, open a user's profile, or report payment
 * results and URLs, which are only logged. Two private helpers turn a payment result into
 * analytics: reportPaymentResult builds tracker events from separate fields, and
 * parsePayCallbackUrl pulls fields out of an ampersand-separated result string. Methods that touch
 * the screen cast the WebView's context to Activity, so the WebView must be created with an
 * Activity.
 */
package com.belrivex.dorvolio.dorvolio;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dynamicload.framework.app.BaseApplication;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.dorvolio.FromSource;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.helper.LoginEventHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class PayWebBridge {

    private WebView webView;

    public PayWebBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * A non-Activity context fails the cast before the null check is reached.
     */
    @JavascriptInterface
    public void close() throws IllegalArgumentException, IllegalStateException {
        Activity activity = (Activity) webView.getContext();
        if(activity != null){
            activity.finish();
        }
    }

    /**
     * Any subscriber for EventBusBaseData on the default bus receives this with KEY set to
     * goFriendList and decides what happens next.
     */
    @JavascriptInterface
    public void gofriendsList() throws IllegalArgumentException, IllegalStateException {
        EventBusBaseData data = new EventBusBaseData();
        data.KEY = EventBusBaseData.goFriendList;
        EventBus.getDefault().post(data);
    }

    /**
     * Passes false and the fixed origin "H5" along with the page-supplied user id and source.
     */
    @JavascriptInterface
    public void goPersonalActivity(String userId,String source) throws IllegalArgumentException, IllegalStateException {
        ActivityLauncher.startPersonalActivity((Activity) webView.getContext(), userId, false,source,"H5");
    }

    /**
     * Only writes the six values to the log; no tracking or user-state change happens here.
     */
    @JavascriptInterface
    public void dokyPayFinish(String product_id, String status, String orderType, String payFrom, String anchorId, String anchorname) {
        Log.i("devtrace", "dokyPayFinish:"
                + "status: " + status + "=="
                + "productid:" + product_id + "=="
                + "orderType:" + orderType + "=="
                + "payFrom:" + payFrom + "=="
                + "anchorid:" + anchorId + "=="
                + "name" + anchorname);
    }

    /**
     * An orderType of "1" selects the member events and, on success, sets the cached user's
     * vipStatus to 1. Any other orderType, null included, selects the Diamonds events, and only
     * the status "success" counts as success. payFrom must be a decimal integer string, because
     * Integer.parseInt throws on anything else, null included. String.valueOf turns a null
     * anchorId into the text "null".
     */
    private void reportPaymentResult(String product_id, String status, String orderType, String payFrom, String anchorId, String anchorname) {
        HashMap<String, String> params = new HashMap<>();
        String kvEvent = "";
        params.put("product_id", product_id);
        params.put("payment_method", "ptm");
        params.put("from", FromSource.getSourceName(Integer.parseInt(payFrom)));
        params.put("anchor_id", String.valueOf(anchorId));
        params.put("anchorname", String.valueOf(anchorname));
        if ("1".equals(orderType)) {
            if ("success".equals(status)) {
                kvEvent = "Dorvolio_members_pay_success";
            } else {
                kvEvent = "Dorvolio_members_pay_failed";
            }
            if ("success".equals(status)) {
                UserStore.getRegister(BaseApplication.getContext()).userInfo.vipStatus = 1;
                String gold_type = "INR";
                logSubscribeEvent(product_id, gold_type, 199);
            }
        } else {
            if ("success".equals(status)) {
                kvEvent = "Dorvolio_Diamonds_pay_success";
            } else {
                kvEvent = "Dorvolio_Diamonds_pay_failed";
            }
            if ("success".equals(status)) {
                String gold_type = "INR";
                logSubscribeEvent(product_id, gold_type, 350);
            }
        }
        // orderType and status are put into the map only after this first event is sent. The
        // second event always uses the name Dorvolio_pay_dockyFinish.
        EventTracker.getInstance().onKVEvent(webView.getContext(), kvEvent, params);

        params.put("orderType", String.valueOf(orderType));
        params.put("status", String.valueOf(status));
        EventTracker.getInstance().onKVEvent(webView.getContext(), "Dorvolio_pay_dockyFinish", params);
    }

    @JavascriptInterface
    public void dockPayUrl(String url) {
        Log.i("devtrace", "dockPayUrl: " + url);
    }

    /**
     * Splits the string on '&' and, for each piece that contains a key name, keeps the text after
     * the first '='. For example,
     * "processAmount=9.5&processCurrency=USD&orderType=2&transStatus=success" gives price "9.5",
     * currency "USD", orderType "2" and status "success". Keys are matched with case-sensitive
     * contains, so "amount" does not match "processAmount". A later matching piece overwrites an
     * earlier one, and any text after a second '=' is dropped.
     */
    private void parsePayCallbackUrl(String resultUrl) {
        String currency = "";
        String price = "";
        String orderType = "";
        String status = "";
        String payFrom = "";

        String anchorNickName = "";
        String payProductId = "";
        String amount = "";

        String transNo = "";
        if (!TextUtils.isEmpty(resultUrl)) {
            String[] split = resultUrl.split("&");
            for (int i = 0; i < split.length; i++) {
                if (split[i].contains("processAmount")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        price = proArr[1];
                    }
                }
                if (split[i].contains("processCurrency")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        currency = proArr[1];
                    }
                }
                if (split[i].contains("orderType")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        orderType = proArr[1];
                    }
                }
                if (split[i].contains("transStatus")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        status = proArr[1];
                    }
                }
                if (split[i].contains("transNo")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        transNo = proArr[1];
                    }
                }
                if (split[i].contains("payFrom")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        payFrom = proArr[1];
                    }
                }
                if (split[i].contains("anchorNickName")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        anchorNickName = proArr[1];
                    }
                }
                if (split[i].contains("payProductId")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        payProductId = proArr[1];
                    }
                }
                if (split[i].contains("amount")) {
                    String[] proArr = split[i].split("=");
                    if (proArr.length > 1) {
                        amount = proArr[1];
                    }
                }
            }
        }
        Log.i("devtrace", "dockPayUrl: currency:" + currency + "--price:" + price + "--orderType:" + orderType );
        // Both branches do the same work on status "success". Double.valueOf throws
        // NumberFormatException when no processAmount value was found, because price is then still
        // empty.
        switch (orderType) {
            case "1":
                if ("success".equals(status)) {
                    logSubscribeEvent(transNo, currency, Double.valueOf(price));
                    LoginEventHelper.logAmount(Double.valueOf(price), currency);
                }
                break;
            default:
                if ("success".equals(status)) {
                    logSubscribeEvent(transNo, currency, Double.valueOf(price));
                    LoginEventHelper.logAmount(Double.valueOf(price), currency);
                }
                break;
        }

    }

    public void logSubscribeEvent(String strategy, String currency, double price) {
    }



}
