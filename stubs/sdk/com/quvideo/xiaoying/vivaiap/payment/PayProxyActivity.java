// Stand-in for the maker's in-app payment SDK (not available): the see-through Activity a payment is
// started from when the caller only has an application context. It hands the purchase to the channel
// and closes when the channel reports the result; pressing back before that ends the payment as cancelled
// (not paid). Needs a manifest entry:
// <activity android:name="com.quvideo.xiaoying.vivaiap.payment.PayProxyActivity"
//     android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false" />
package com.quvideo.xiaoying.vivaiap.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class PayProxyActivity extends Activity {

    private static final String EXTRA_ID = "pay_request_id";
    private static final int CODE_CANCELED = 1;

    private static final Map<Integer, Pending> PENDING = new HashMap<>();
    private static int nextId;

    private PaymentClient.Request request;

    static boolean start(Context context, PayChannel channel, PayParam payParam, PaymentClient.Request request) {
        Intent intent = new Intent(context, PayProxyActivity.class);
        if (context == null || context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        int id;
        synchronized (PENDING) {
            id = ++nextId;
            PENDING.put(id, new Pending(channel, payParam, request));
        }
        intent.putExtra(EXTRA_ID, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pending pending;
        synchronized (PENDING) {
            pending = PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        if (pending == null || pending.request.isDelivered()) {
            finish();
            return;
        }
        request = pending.request;
        request.setProxy(this);
        pending.channel.startPay(this, pending.payParam);
    }

    @Override
    public void onBackPressed() {
        if (request != null) {
            request.deliver(new PayResult(false, CODE_CANCELED, "canceled"));
        }
        super.onBackPressed();
    }

    private static final class Pending {
        final PayChannel channel;
        final PayParam payParam;
        final PaymentClient.Request request;

        Pending(PayChannel channel, PayParam payParam, PaymentClient.Request request) {
            this.channel = channel;
            this.payParam = payParam;
            this.request = request;
        }
    }
}
