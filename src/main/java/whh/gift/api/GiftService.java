/*
 * Declares the gift endpoints as Retrofit calls that return a Flowable of the server's
 * MiddleBaseDataWrapper. They share the path "/" and the module header, so only the appId and
 * method headers select which operation the gateway runs.
 */
package whh.gift.api;

import com.belrivex.dorvolio.common.user.BusinessAo;
import com.belrivex.dorvolio.common.user.UserBaseAo;
import com.vivalab.vivalite.retrofit.entity.base.MiddleBaseDataWrapper;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import whh.gift.GiftMap;
import whh.gift.bean.SendGiftAo;
import whh.gift.bean.SendGiftResult;

/**
 * Gateway calls of the gift panel. Every method posts to "/"; the headers tell them apart.
 */
public interface GiftService {

    @Headers({"appId:v.g.queryGiftList", "method:queryGiftList", "module:vivalive-gift"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<List<GiftMap>>> queryGiftList(@Body BusinessAo<UserBaseAo> business);

    /**
     * The body carries the SendGiftAo in its business field, and the reply's data is a
     * SendGiftResult.
     */
    @Headers({"appId:v.g.sendGift", "method:sendGift", "module:vivalive-gift"})
    @POST("/")
    Flowable<MiddleBaseDataWrapper<SendGiftResult>> sendGift(@Body BusinessAo<SendGiftAo> business);
}
