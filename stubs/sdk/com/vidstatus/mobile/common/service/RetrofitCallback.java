// Stand-in for the maker's common service SDK (not available): the callback of one HTTP call.
// The HTTP wrapper calls exactly one of onSuccess, onError, onException or onNoNetWork, then onFinish,
// all on the main thread. Only onSuccess must be written; the others do nothing unless overridden.
package com.vidstatus.mobile.common.service;

public abstract class RetrofitCallback<T> {

    /** The call succeeded; data is the envelope's data (may be null). */
    public abstract void onSuccess(T data);

    /** The server answered with an error code (the envelope's code, or the HTTP status). */
    public void onError(int code, String message) {
    }

    /** The call failed with an exception (I/O, parsing, ...). */
    public void onException(Throwable throwable) {
    }

    /** The call was not made, or failed, because the device has no network. */
    public void onNoNetWork() {
    }

    /** Called last, after any of the above. */
    public void onFinish() {
    }
}
