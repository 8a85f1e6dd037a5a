// Stand-in for the maker's in-app payment SDK (not available): the outcome of one payment, as its channel reported it.
package com.quvideo.xiaoying.vivaiap.payment;

public class PayResult {

    private final boolean success;
    private final int code;
    private final String message;

    PayResult(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
