/*
 * Drives the app's own API classes, with a fresh TestBackend created before each test and stopped
 * after it. Logging in again from one device keeps the user id, reports the account registered
 * after a profile edit, and expires the earlier token. A hand-built request with a wrong sign is
 * refused. A purchase credits gold only once its receipt is marked valid, and the same receipt is
 * then refused. A gift deducts its price, and an unaffordable one changes nothing. An uploaded
 * picture downloads byte for byte from the returned URL.
 */
package backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrivex.dorvolio.common.user.AccountAo;
import com.belrivex.dorvolio.common.user.AccountDetail;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioEditAo;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.MineApi;
import com.belrivex.dorvolio.dorvolio.mine.data.UserEditAo;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadHelper;
import com.belrivex.dorvolio.dorvolio.helper.OssUploadListener;
import com.belrivex.dorvolio.dorvolio.network.NetworkApi;
import com.belrivex.dorvolio.dorvolio.network.data.QueryDailySignInAo;
import com.belrivex.dorvolio.dorvolio.purchase.data.AccountApi;
import com.dorvolio.pay.PayApi;
import com.dorvolio.pay.requestAo.CreateOrderNewAo;
import com.dorvolio.pay.requestAo.PayloadBean;
import com.dorvolio.pay.response.Order;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import whh.gift.GiftMap;
import whh.gift.api.GiftApi;
import whh.gift.bean.SendGiftAo;
import whh.gift.bean.SendGiftResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The replacement backend's HTTP gateway, driven through the app's own API classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayTest {

    private TestBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so the backend is stopped in every
        // case.
        backend.stop();
    }

    @Test
    public void profileEditIsReadBackAndALaterLoginRetiresTheToken() {
        // First login from this device: isRegister is 0 before any profile is stored.
        RegisterBean first = backend.login("device-profile");
        assertEquals(0, first.userInfo.isRegister);
        UserEditAo edit = new UserEditAo();
        edit.userId = first.userInfo.userId;
        edit.nickname = "Neo";
        edit.birthday = "1995-04-05";
        TestBackend.Reply<Object> edited = new TestBackend.Reply<>();
        MineApi.editUserInfo(edit, edited);
        // The edit must finish before the second login, whose isRegister value depends on it.
        edited.get();

        // The same device string logs in again, expecting the same user id and a new token.
        RegisterBean second = backend.login("device-profile");
        assertEquals(first.userInfo.userId, second.userInfo.userId);
        assertEquals(1, second.userInfo.isRegister);
        assertEquals("Neo", detail(first.userInfo.userId, second.token).data.getNickName());
        // The earlier token, valid before the second login, now gives the expired code. A token
        // never issued gives the invalid code instead.
        assertEquals(ReplacementServer.CODE_TOKEN_EXPIRED, detail(first.userInfo.userId, first.token).error());
        assertEquals(ReplacementServer.CODE_TOKEN_INVALID, detail(first.userInfo.userId, "made-up").error());
    }

    private TestBackend.Reply<DorvolioGoddessDetail> detail(String userId, String token) {
        DorvolioEditAo ao = new DorvolioEditAo();
        ao.userId = userId;
        ao.consumerUserId = userId;
        ao.token = token;
        TestBackend.Reply<DorvolioGoddessDetail> reply = new TestBackend.Reply<>();
        MineApi.getGoddessDetail(ao, reply);
        reply.error();
        return reply;
    }

    @Test
    public void aCallWithABadSignIsRefused() throws Exception {
        // Built directly with OkHttp rather than through an API class, so exactly the listed
        // headers go out, including a fixed timestamp and a sign the test expects to be refused.
        Request request = new Request.Builder().url(AppConfig.getHttpIpPro())
                .header("appId", "v.ms.config").header("method", "query4ServerMock").header("module", "vivalive-ms")
                .header("timestamp", "1").header("sign", "0123456789ABCDEF0123456789ABCDEF")
                .header("appKey", AppConfig.getNetAppKey())
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"business\":{\"biz\":0}}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // Even a refused call gets a JSON body, whose code field carries the refusal.
            assertEquals(ReplacementServer.CODE_BAD_SIGN, reply.get("code").getAsInt());
        }
    }

    @Test
    public void goldAndVipChangeOnlyForAReceiptMarkedValid() {
        RegisterBean me = backend.login("device-pay");
        CreateOrderNewAo orderAo = new CreateOrderNewAo();
        orderAo.userId = me.userInfo.userId;
        orderAo.goodsUniqueCode = "gold_500";
        // The product code is gold_500, and the test later expects exactly 500 gold to be
        // credited.
        orderAo.payPrice = 449f;
        TestBackend.Reply<Order> order = new TestBackend.Reply<>();
        PayApi.createOrder(orderAo, order);
        PayloadBean payload = new PayloadBean();
        payload.orderId = order.get().orderId;
        payload.appId = AppConfig.getAppId();
        payload.userId = me.userInfo.userId;
        // The order id, app id and user id reach the receipt check as one JSON string.
        String extra = new Gson().toJson(payload);

        // Before the receipt is marked valid, the check fails and gold stays 0.
        assertEquals(Endpoints.RECEIPT_NOT_VERIFIED, check(extra, "receipt-1").error());
        assertEquals(0, account(me).gold);

        backend.server.markReceiptValid("receipt-1");
        check(extra, "receipt-1").get();
        assertEquals(500, account(me).gold);
        assertEquals(1, account(me).payStatus);
        // A gold purchase sets payStatus to 1 but leaves vipStatus at 0.
        assertEquals(0, account(me).vipStatus);
        // Reusing the same receipt is refused, and gold is not credited twice.
        assertEquals(Endpoints.RECEIPT_USED, check(extra, "receipt-1").error());
        assertEquals(500, account(me).gold);
    }

    private TestBackend.Reply<Object> check(String extra, String receipt) {
        TestBackend.Reply<Object> reply = new TestBackend.Reply<>();
        PayApi.checkGoogleInApp("app.package", extra, "gold_500", receipt, reply);
        reply.error();
        return reply;
    }

    private AccountDetail account(RegisterBean me) {
        AccountAo ao = new AccountAo();
        ao.userId = me.userInfo.userId;
        TestBackend.Reply<AccountDetail> reply = new TestBackend.Reply<>();
        AccountApi.loadAccountDetail(ao, reply);
        return reply.get();
    }

    @Test
    public void aGiftTakesItsPriceAndIsRefusedWithoutGold() {
        RegisterBean me = backend.login("device-gift");
        QueryDailySignInAo signIn = new QueryDailySignInAo();
        signIn.userId = me.userInfo.userId;
        // A daily sign-in with activity type "19" is how this account gets gold before sending.
        signIn.activityType = "19";
        TestBackend.Reply<Object> signed = new TestBackend.Reply<>();
        NetworkApi.dailySignIn(signIn, signed);
        signed.get();
        long gold = account(me).gold;
        assertTrue(gold > 0);

        TestBackend.Reply<List<GiftMap>> gifts = new TestBackend.Reply<>();
        GiftApi.queryGiftList(me.userInfo.userId, gifts);
        GiftMap cheapest = gifts.get().get(0);
        for (GiftMap g : gifts.get()) {
            // Prices are numeric strings, parsed to compare. On a tie, the earlier gift is kept.
            if (Long.parseLong(g.goodsDto.price) < Long.parseLong(cheapest.goodsDto.price)) {
                cheapest = g;
            }
        }
        long price = Long.parseLong(cheapest.goodsDto.price);
        assertTrue(price <= gold);

        SendGiftAo ao = new SendGiftAo();
        ao.userId = me.userInfo.userId;
        ao.receiverUserId = "a0001";
        ao.goodsId = cheapest.goodsDto.id;
        ao.goodsNum = "1";
        TestBackend.Reply<SendGiftResult> sent = new TestBackend.Reply<>();
        GiftApi.sendGift(ao, sent);
        // senderGold must match the account's gold after sending. For example, 100 gold and a
        // price of 10 give "90".
        assertEquals(String.valueOf(gold - price), sent.get().senderGold);
        assertEquals(gold - price, account(me).gold);

        // gold copies at price each cost gold × price, which exceeds the gold − price left
        // whenever the price is positive.
        ao.goodsNum = String.valueOf(gold);
        TestBackend.Reply<SendGiftResult> refused = new TestBackend.Reply<>();
        GiftApi.sendGift(ao, refused);
        assertEquals(Endpoints.NOT_ENOUGH_GOLD, refused.error());
        // A refused send leaves the account's gold where the first send put it.
        assertEquals(gold - price, account(me).gold);
    }

    @Test
    public void anUploadedPictureIsServedBackAtItsUrl() throws Exception {
        backend.login("device-upload");
        File picture = File.createTempFile("head", ".jpg");
        // 3000 bytes, each of value 7, are later compared byte for byte with the download.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(picture.toPath(), bytes);
        final String[] url = new String[1];
        OssUploadHelper.getInstance().uploadHeadImage(picture.getPath(), new OssUploadListener() {
            @Override
            public void onUploadSuccess(String objectKey, String accessUrl) {
                url[0] = accessUrl;
            }

            @Override
            public void onUploadFailed(String objectKey, int errorCode, String msg) {
                url[0] = "failed " + errorCode;
            }
        });
        // The listener sets url[0] on either outcome, so this wait also ends when the upload
        // fails.
        TestBackend.await(() -> url[0] != null);
        // On failure url[0] holds "failed" and the code, which becomes the assertion message.
        assertTrue(url[0], url[0].startsWith(AppConfig.getHttpIpPro()));
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url[0]).build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(bytes, response.body().bytes());
        }
    }
}
