// Stand-in for the maker's in-app payment SDK (not available): the payment callback under the name the pay dialog uses.
package com.quvideo.xiaoying.vivaiap.payment;

public interface PayResultCallback extends PaymentCallback {
}
