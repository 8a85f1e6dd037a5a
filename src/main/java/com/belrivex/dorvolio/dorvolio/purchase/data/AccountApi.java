package com.belrivex.dorvolio.dorvolio.purchase.data;

import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.BusinessAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The account call (gold, VIP and pay state of a user), in the style of HomeRequests.
 */
public class AccountApi {

    /**
     * Posts to "/"; the appId, method and module headers pick the call.
     */
    public interface Service {

        @Headers({"appId:v.u.queryAccount", "method:queryAccount", "module:vivalive-account"})
        @POST("/")
        Flowable<MiddleBaseDataWrapper<AccountDetail>> loadAccountDetail(@Body BusinessAo<AccountAo> business);
    }

    public static void loadAccountDetail(AccountAo business, RetrofitCallback<AccountDetail> callback) {
        BusinessAo<AccountAo> request = new BusinessAo<>();
        request.business = business;
        RetrofitRequest.Builder.create(RetrofitClient.createService(Service.class).loadAccountDetail(request), callback)
                .execute();
    }
}
