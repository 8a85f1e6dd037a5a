package whh.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.pay.IPayService;
import com.quvideo.vivashow.library.commonutils.ClickUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vivalab.vivalite.retrofit.RetrofitCache;
import com.vivalab.vivalite.retrofit.RetrofitClient;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import whh.gift.bean.GiftBean;

/** Gift sending: no gold opens the purchase screen, and error 3002009 does too. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GiftRulesTest {

    private static final int NOT_ENOUGH_GOLD = 3002009;

    private Context context;
    private HttpServer server;
    private final List<String> sendGiftCalls = Collections.synchronizedList(new ArrayList<String>());
    private final List<Object[]> purchaseCalls = new ArrayList<>();
    private volatile String sendGiftReply;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The tap throttle is static and the clock starts over in every test.
        Field clicked = ClickUtils.class.getDeclaredField("clicked");
        clicked.setAccessible(true);
        clicked.set(null, false);
        com.dynamicload.framework.util.AppContextHolder.setContext(context);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String appId = exchange.getRequestHeaders().getFirst("appId");
                String reply = "{\"code\":30010002,\"message\":\"no method\"}";
                if ("v.g.sendGift".equals(appId)) {
                    sendGiftCalls.add(appId);
                    reply = sendGiftReply;
                }
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.setProperty("http.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        RetrofitClient.reset();
        RetrofitCache.clear();
        ServiceLocator.hashMap.put(DorvolioService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DorvolioService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("startPurchaseActivity")) {
                            purchaseCalls.add(args);
                        }
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        ServiceLocator.hashMap.put(IPayService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IPayService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("http.base.url");
        RetrofitClient.reset();
        RetrofitCache.clear();
        ServiceLocator.hashMap.clear();
    }

    private void saveGold(long gold) {
        RegisterBean register = new RegisterBean();
        register.token = "t";
        register.userInfo = new UserInfoBean();
        register.userInfo.userId = "u1";
        register.userInfo.appId = "a1";
        register.userInfo.id = 7;
        register.userInfo.gold = gold;
        UserStore.saveRegister(context, register);
    }

    private GiftPopView showPanel() {
        GiftMap gift = new GiftMap();
        gift.goodsDto = new GiftBean();
        gift.goodsDto.id = "g1";
        gift.goodsDto.price = "10";
        gift.goodsDto.title = "Rose";
        List<GiftMap> gifts = new ArrayList<>();
        gifts.add(gift);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GiftPopView panel = new GiftPopView(gifts, "Anna", "u2", "a2", "9", "videocall", "c1");
        panel.show(activity.getSupportFragmentManager(), "gift");
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return panel;
    }

    private void tapSend(GiftPopView panel) {
        panel.getView().findViewById(R.id.tv_gift_send).performClick();
    }

    private void awaitPurchaseCall() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (purchaseCalls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void noGoldOpensPurchaseWithoutSending() throws Exception {
        saveGold(0);
        sendGiftReply = "{\"code\":200,\"data\":{\"senderGold\":\"0\"}}";
        tapSend(showPanel());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, purchaseCalls.size());
        assertEquals(14, purchaseCalls.get(0)[2]);
        Thread.sleep(300);
        assertTrue(sendGiftCalls.isEmpty());
    }

    @Test
    public void notEnoughGoldErrorOpensPurchaseAndKeepsGold() throws Exception {
        saveGold(50);
        sendGiftReply = "{\"code\":" + NOT_ENOUGH_GOLD + ",\"message\":\"not enough\"}";
        tapSend(showPanel());
        awaitPurchaseCall();
        assertFalse(sendGiftCalls.isEmpty());
        assertEquals(1, purchaseCalls.size());
        assertEquals(14, purchaseCalls.get(0)[2]);
        assertEquals(50, UserStore.getRegister(context).userInfo.gold);
    }
}
