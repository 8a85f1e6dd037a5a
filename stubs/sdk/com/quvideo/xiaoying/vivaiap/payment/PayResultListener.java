// Stand-in for the maker's in-app payment SDK (not available): hears the result of every payment of a client.
package com.quvideo.xiaoying.vivaiap.payment;

public interface PayResultListener {

    void onPayResult(PayResult payResult);
}
