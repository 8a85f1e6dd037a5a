/*
 * Lets page JavaScript trigger app actions: a JSON command dispatcher that opens another app or
 * its store listing, logout to the login screen, an EventBus exit signal and a diamond purchase
 * dialog. JavaScript interface calls arrive on a WebView background thread, so UI work is posted
 * through a Handler on the main Looper.
 */
package com.belrivex.dorvolio.dorvolio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.dorvolio.dialog.DiamondPurchaseDialog;
import com.belrivex.dorvolio.dorvolio.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebActionBridge {
    public static final String JS_INTERFACE_NAME = "mobilejs";
    public static final String TAG = "c";
    private Context mContext;
    /**
     * Bound to the main Looper, so dialogs requested by page scripts are built on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public WebActionBridge(Context context) {
        mContext = context;
    }

    /**
     * Expects JSON like {"functionName":"addGroup","url":"...","pkgName":"..."}. Only addGroup
     * does anything; other names reach the default branch and are ignored. A missing key, or a
     * failure while starting an activity, throws, and the catch below prints the stack trace
     * instead of reporting it to the page.
     */
    @JavascriptInterface
    public void lunchHayaWebAction(String jsonParams) {
        if (TextUtils.isEmpty(jsonParams) || mContext == null) {
            Logger.logWithTag(TAG, "lunchHayaWebAction: params is null");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String functionName = jsonObject.getString("functionName");
            if (TextUtils.isEmpty(functionName) || mContext == null) {
                Logger.logWithTag(TAG, "lunchHayaWebAction: functionName is null");
                return;
            }
            switch (functionName) {
                case "addGroup":
                    openAppOrMarket(jsonObject);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the url when the package is installed, otherwise its store page
    private void openAppOrMarket(JSONObject jsonObject) throws Exception {
        String url = jsonObject.getString("url");
        String pkgName = jsonObject.getString("pkgName");
        if (AppUtils.isAppInstalled(mContext, pkgName)) {
            // There is no resolve check here, so if nothing handles the url, startActivity throws
            // and lunchHayaWebAction's catch absorbs it.
            Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            openIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With component and selector cleared, the intent is resolved only by its action,
            // category and data.
            openIntent.setComponent(null);
            openIntent.setSelector(null);
            mContext.startActivity(openIntent);
        } else {
            // Tries the Play Store app first by pinning the intent to com.android.vending, then an
            // https store link. A toast appears only when neither resolves to an activity.
            Intent appMarketIntent = new Intent(Intent.ACTION_VIEW);
            appMarketIntent.setData(Uri.parse("market://details?id="+pkgName));
            appMarketIntent.setPackage("com.android.vending");
            if(appMarketIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(appMarketIntent);
            }else{
                Intent appMarketIntetnt = new Intent(Intent.ACTION_VIEW);
                appMarketIntetnt.setData(Uri.parse("https://play.google.com/store/apps/details?id="+pkgName));
                if(appMarketIntetnt.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(appMarketIntetnt);
                }else{
                    Toast.makeText(mContext, "can't open!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @JavascriptInterface
    public void handleLoginOut() {
        ActivityLauncher.logoutToLogin(mContext);
    }

    @JavascriptInterface
    public void handleUserDetail(String userId) {
    }

    @JavascriptInterface
    public void handleExitGame(){
        EventBus.getDefault().post("handleExitGame");
        Log.e("gameTest", "        handleExitGame  1111111");
    }

    @JavascriptInterface
    public void handlePaidPage(){
        // mContext must be an Activity for this cast. The destroyed-or-finishing check runs on the
        // calling thread, before the dialog is posted to the main thread.
        final Activity activity = (Activity) mContext;
        if (activity==null || activity.isDestroyed() || activity.isFinishing())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                final DiamondPurchaseDialog diamondPurchaseDialog = new DiamondPurchaseDialog(activity);
                diamondPurchaseDialog.show();
            }
        });
    }
}
