// Stand-in for the maker's in-app payment SDK (not available): one way to pay (e.g. the app's Play channel).
// The channel starts the purchase and reports its outcome through notifyPayResult; nothing else
// produces a result, so only the channel can say a payment succeeded.
package com.quvideo.xiaoying.vivaiap.payment;

import android.app.Activity;

public abstract class PayChannel {

    private final String channel;
    private PaymentClient.Request request;

    public PayChannel(String channel) {
        this.channel = channel;
    }

    public abstract void startPay(Activity activity, PayParam payParam);

    public abstract void release();

    public abstract boolean isSupported();

    synchronized void attach(PaymentClient.Request payRequest) {
        request = payRequest;
    }

    /** Reports the outcome of the payment started by startPay; only the first report of a payment counts. */
    protected void notifyPayResult(Activity activity, boolean success, int code, String msg) {
        PaymentClient.Request current;
        synchronized (this) {
            current = request;
            request = null;
        }
        if (current != null) {
            current.deliver(new PayResult(success, code, msg));
        }
    }
}
