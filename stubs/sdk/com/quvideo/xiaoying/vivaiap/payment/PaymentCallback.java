// Stand-in for the maker's in-app payment SDK (not available): the caller's callback for one payment.
package com.quvideo.xiaoying.vivaiap.payment;

public interface PaymentCallback {

    void onPayResult(PayResult payResult);
}
