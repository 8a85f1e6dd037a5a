/*
 * Launches a UPI payment deep link and reports the outcome for one order. onCreate reads the
 * upiUrl and order id extras. On Android 11 and above it starts the link directly for a result;
 * below that it lists the handling apps in an AppChooserDialog. A launch failure sets
 * PayHelper.upiLaunchFailed, finishes the activity and posts a payMentActivityEvent on EventBus.
 * Results from onActivityResult and a cancel tap go through submitUpiResult, which stores them
 * locally before sending them to the server.
 */
package com.dorvolio.pay.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.widget.LoadingDialog;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.dorvolio.pay.PayApi;
import com.dorvolio.pay.PayHelper;
import com.telritix.metu.R;
import com.dorvolio.pay.requestAo.UpiCallbackAo;
import com.dorvolio.pay.response.UpiResponse;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentActivity extends AppCompatActivity {
    private static final String TAG = "PaymentActivity";
    public static final int REQUEST_UPI_PAY = 1001;

    /**
     * Static and read by submitUpiResult; onDestroy resets both to null so the values do not carry
     * over to the next payment.
     */
    public static String uipAppName;
    public static String uipAppPageName;

    /**
     * Null when the extra is absent; it keys both the local record and the server callback.
     */
    public String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        // fetch the deep link URL from intent
        String upiUrl = getIntent().getStringExtra("upiUrl");
        orderId = getIntent().getStringExtra("orderId ");

        // create the deep link
        Uri uri = Uri.parse(upiUrl);

        // create intent to start deep link
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        // Build.VERSION_CODES.R is Android 11; from there on the chooser dialog is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            try{
                // open the deep link directly
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upiUrl));
                newIntent.addFlags(1024);
                // The result returns in onActivityResult under REQUEST_UPI_PAY. If no app can
                // handle the link, startActivityForResult throws, and the catch below takes the
                // failure path.
                startActivityForResult(newIntent, REQUEST_UPI_PAY);
            } catch (Exception exception) {
                // The flag is set before the event is posted, so it is already set when
                // subscribers run.
                PayHelper.upiLaunchFailed = true;
                finish();
                Log.e("OkHttpResult", "Exception  " + exception.getMessage());

                EventBusBaseData mData = new EventBusBaseData();
                mData.KEY = EventBusBaseData.payMentActivityEvent;
                EventBus.getDefault().post(mData);
            }
        } else {
            // check whether any app can handle the deep link
            if (intent.resolveActivity(getPackageManager()) != null) {
                // get the list of UPI apps installed in the user's device
                List<ResolveInfo> upiApps = getPackageManager().queryIntentActivities(intent, 0);
                // show a dialog box to prompt the user to select a UPI app
                showAppChooser(upiApps, intent);
            } else {
                // no app can handle the deep link, show a toast to the user
                Toast.makeText(PaymentActivity.this, "No UPI Supported app found in device! Please Install to Proceed!", Toast.LENGTH_LONG).show();
                // Same failure path as the exception case above: set the flag, finish, then notify
                // through EventBus.
                PayHelper.upiLaunchFailed = true;
                finish();

                EventBusBaseData mData = new EventBusBaseData();
                mData.KEY = EventBusBaseData.payMentActivityEvent;
                EventBus.getDefault().post(mData);
            }
        }
    }

    private void showAppChooser(List<ResolveInfo> apps, Intent baseIntent) {
        // Cancelling the chooser reports "cancel" for the order and closes this activity; without
        // this listener the dialog would only dismiss itself.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUpiResult("cancel");
                finish();
            }
        };
        AppChooserDialog dialog = new AppChooserDialog(PaymentActivity.this, apps, baseIntent, clickListener);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from hiding the loading dialog is ignored so that resume always completes.
        try{
            LoadingDialog.getInstance(this).hide();
        }catch (Exception e){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored and leave the activity open.
        if (requestCode == REQUEST_UPI_PAY) {
            if (data != null) {
                // The raw text of the "response" extra is sent unchanged. A missing extra or
                // missing data is reported with the fixed strings "response null" or "data null",
                // so the server still gets a record.
                String trxt = data.getStringExtra("response");
                if (trxt == null) {
                    submitUpiResult("response null");
                    Log.e("OkHttpResult", "Response is null");
                } else {
                    submitUpiResult(trxt);

                }
            } else {
                Log.e("OkHttpResult", "Intent Data is null. User cancelled");
                submitUpiResult("data null");
            }
            // Finishes after every REQUEST_UPI_PAY result, whatever its content.
            finish();
        }
    }

    private void submitUpiResult(String data) {
        UpiCallbackAo ao = new UpiCallbackAo();
        ao.orderId = orderId;
        ao.response = data;
        ao.uipAppName = uipAppName;
        ao.uipAppPageName = uipAppPageName;
        // The device SDK level, for example 30 on Android 11.
        ao.androidVersion = Build.VERSION.SDK_INT;

        // The result is saved locally before the network call and deleted only in onSuccess, so a
        // failed send leaves the record in the database.
        ServiceLocator.getService(DBService.class).insertPayUpiResultBean(orderId, data, uipAppName, uipAppPageName);

        PayApi.sendUpiCallback(ao, new RetrofitCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                ServiceLocator.getService(DBService.class).deletePayUpiResultBean(orderId);
            }
        });
    }

    private Map<String, String> parseQuery(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            map.put(param.split("=")[0], param.split("=")[1]);
        }

        return map;
    }

    private UpiResponse parseUpiResult(String query) {
        Map<String, String> map = parseQuery(query);
        String txnId = map.get("txnId");
        String responseCode = map.get("responseCode");
        String approvalRefNo = map.get("ApprovalRefNo");
        String status = map.get("Status");
        String txnRef = map.get("txnRef");

        UpiResponse upiResponse = new UpiResponse(txnId, responseCode, approvalRefNo, status, txnRef);
        return upiResponse;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uipAppName = null;
        uipAppPageName = null;
    }
}
