// Stand-in for the maker's in-app payment SDK (not available): the payment front end. pay() makes the
// channel named in the PayParam through the factory and hands it the purchase with an Activity: the
// given context when it is one, else PayProxyActivity (a see-through Activity the client starts).
// The result the channel reports goes to the PaymentCallback, then the result listener, then
// onEnd, on the main thread. The client never reports a success of its own; its own failures
// (no channel, channel not supported, no Activity) have negative codes.
package com.quvideo.xiaoying.vivaiap.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quvideo.xiaoying.vivaiap.base.PayLifecycleCallback;

public final class PaymentClient {

    private static final int CODE_NO_CHANNEL = -1;
    private static final int CODE_NOT_SUPPORTED = -2;
    private static final int CODE_NO_ACTIVITY = -3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PayChannelFactory factory;
    private final PayLifecycleCallback lifecycleCallback;
    private final PayResultListener resultListener;

    private PaymentClient(Builder builder) {
        this.factory = builder.factory;
        this.lifecycleCallback = builder.lifecycleCallback;
        this.resultListener = builder.resultListener;
    }

    public void pay(Context context, PayParam payParam, PaymentCallback callback) {
        if (lifecycleCallback != null) {
            lifecycleCallback.onStart();
        }
        PayChannel channel = factory == null ? null : factory.createChannel(payParam.getChannel());
        Request request = new Request(callback);
        if (channel == null) {
            request.deliver(new PayResult(false, CODE_NO_CHANNEL, "no pay channel: " + payParam.getChannel()));
            return;
        }
        if (!channel.isSupported()) {
            request.deliver(new PayResult(false, CODE_NOT_SUPPORTED, "pay channel not supported: " + payParam.getChannel()));
            return;
        }
        channel.attach(request);
        if (context instanceof Activity) {
            channel.startPay((Activity) context, payParam);
        } else if (!PayProxyActivity.start(context, channel, payParam, request)) {
            channel.attach(null);
            request.deliver(new PayResult(false, CODE_NO_ACTIVITY, "no activity to pay from"));
        }
    }

    /** One payment in flight: delivers its result once. */
    final class Request {
        private final PaymentCallback callback;
        private boolean delivered;
        private Activity proxy;

        Request(PaymentCallback callback) {
            this.callback = callback;
        }

        synchronized void setProxy(Activity activity) {
            proxy = activity;
        }

        synchronized boolean isDelivered() {
            return delivered;
        }

        void deliver(final PayResult result) {
            synchronized (this) {
                if (delivered) {
                    return;
                }
                delivered = true;
            }
            Runnable report = new Runnable() {
                @Override
                public void run() {
                    Activity activity;
                    synchronized (Request.this) {
                        activity = proxy;
                        proxy = null;
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                    if (callback != null) {
                        callback.onPayResult(result);
                    }
                    if (resultListener != null) {
                        resultListener.onPayResult(result);
                    }
                    if (lifecycleCallback != null) {
                        lifecycleCallback.onEnd();
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                report.run();
            } else {
                MAIN.post(report);
            }
        }
    }

    public static class Builder {
        private final PayChannelFactory factory;
        private PayLifecycleCallback lifecycleCallback;
        private PayResultListener resultListener;

        public Builder(PayChannelFactory factory) {
            this.factory = factory;
        }

        public Builder setLifecycleCallback(PayLifecycleCallback lifecycleCallback) {
            this.lifecycleCallback = lifecycleCallback;
            return this;
        }

        public Builder setResultListener(PayResultListener resultListener) {
            this.resultListener = resultListener;
            return this;
        }

        public PaymentClient build() {
            return new PaymentClient(this);
        }
    }
}
