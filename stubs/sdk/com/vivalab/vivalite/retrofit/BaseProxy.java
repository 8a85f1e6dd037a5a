// Stand-in for the maker's HTTP wrapper SDK (not available): base of the app's API classes, with the
// request builder they use. A request built here runs exactly as RetrofitRequest.Builder's does.
package com.vivalab.vivalite.retrofit;

import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.reactivex.Flowable;

public class BaseProxy {

    public static final class RequestBuilder<T> {

        private final RetrofitRequest.Builder<T> request;

        private RequestBuilder(RetrofitRequest.Builder<T> request) {
            this.request = request;
        }

        public static <T> RequestBuilder<T> build(Flowable<MiddleBaseDataWrapper<T>> call, RetrofitCallback<T> callback) {
            return new RequestBuilder<>(RetrofitRequest.Builder.create(call, callback));
        }

        public void execute() {
            request.execute();
        }
    }
}
