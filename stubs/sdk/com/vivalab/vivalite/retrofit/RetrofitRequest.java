// Stand-in for the maker's HTTP wrapper SDK (not available): runs one call and unwraps its envelope.
// The call runs on an I/O thread; the callback hears on the main thread: onSuccess(data) for code 200,
// onError(code, message) for any other code or HTTP status (also published to RetrofitEvents),
// onNoNetWork() when the device is offline, onException(t) for any other failure; then onFinish().
package com.vivalab.vivalite.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dynamicload.framework.util.AppContextHolder;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

public final class RetrofitRequest<T> {

    private final Flowable<MiddleBaseDataWrapper<T>> call;
    private final RetrofitCallback<T> callback;

    private RetrofitRequest(Flowable<MiddleBaseDataWrapper<T>> call, RetrofitCallback<T> callback) {
        this.call = call;
        this.callback = callback;
    }

    void execute() {
        if (!isOnline()) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onNoNetWork();
                        callback.onFinish();
                    }
                }
            });
            return;
        }
        final boolean[] answered = new boolean[1];
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MiddleBaseDataWrapper<T>>() {
                    @Override
                    public void accept(MiddleBaseDataWrapper<T> wrapper) {
                        answered[0] = true;
                        if (wrapper != null && wrapper.isSuccess()) {
                            if (callback != null) {
                                callback.onSuccess(wrapper.data);
                            }
                        } else {
                            int code = wrapper == null ? -1 : wrapper.code;
                            String message = wrapper == null ? "empty reply" : wrapper.message;
                            RetrofitEvents.publishError(code, message);
                            if (callback != null) {
                                callback.onError(code, message);
                            }
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (answered[0]) {
                            // thrown by the app's own callback: not a failure of the call
                            if (throwable instanceof Exception) {
                                throw (Exception) throwable;
                            }
                            throw (Error) throwable;
                        }
                        answered[0] = true;
                        if (throwable instanceof HttpException) {
                            HttpException http = (HttpException) throwable;
                            RetrofitEvents.publishError(http.code(), http.message());
                            if (callback != null) {
                                callback.onError(http.code(), http.message());
                            }
                        } else if (!isOnline()) {
                            if (callback != null) {
                                callback.onNoNetWork();
                            }
                        } else {
                            RetrofitEvents.publishMessage(String.valueOf(throwable));
                            if (callback != null) {
                                callback.onException(throwable);
                            }
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() {
                        if (!answered[0] && callback != null) {
                            callback.onException(new IllegalStateException("no reply"));
                            callback.onFinish();
                        }
                    }
                });
    }

    private static boolean isOnline() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static final class Builder<T> {

        private final RetrofitRequest<T> request;

        private Builder(Flowable<MiddleBaseDataWrapper<T>> call, RetrofitCallback<T> callback) {
            request = new RetrofitRequest<>(call, callback);
        }

        public static <T> Builder<T> create(Flowable<MiddleBaseDataWrapper<T>> call, RetrofitCallback<T> callback) {
            return new Builder<>(call, callback);
        }

        public void execute() {
            request.execute();
        }
    }
}
