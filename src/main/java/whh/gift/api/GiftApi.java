/*
 * Wraps each request body in a BusinessAo envelope, builds the GiftService proxy, and runs the
 * call through RetrofitRequest, which hands the outcome to the given callback. Neither method
 * returns a value; results arrive only through the callback.
 */
package whh.gift.api;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.vidstatus.mobile.common.service.RetrofitCallback;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitRequest;

import java.util.List;

import whh.gift.GiftMap;
import whh.gift.bean.SendGiftAo;
import whh.gift.bean.SendGiftResult;

/**
 * Static entry points for the gift calls. Sending fails with code 3002009 when the sender has not
 * enough gold.
 */
public class GiftApi {

    /**
     * RetrofitClient.createService is called on every request rather than held in a field.
     */
    private static GiftService getService() {
        return RetrofitClient.createService(GiftService.class);
    }

    public static void queryGiftList(String userId, RetrofitCallback<List<GiftMap>> callback) {
        UserBaseAo ao = new UserBaseAo();
        // The list is queried for the given user id, not for any receiver.
        ao.userId = userId;
        BusinessAo<UserBaseAo> request = new BusinessAo<>();
        request.business = ao;
        RetrofitRequest.Builder.create(getService().queryGiftList(request), callback).execute();
    }

    public static void sendGift(SendGiftAo ao, RetrofitCallback<SendGiftResult> callback) {
        BusinessAo<SendGiftAo> request = new BusinessAo<>();
        request.business = ao;
        RetrofitRequest.Builder.create(getService().sendGift(request), callback).execute();
    }
}
