/*
 * Checks the call rules of LiveActivity on its own, with only the services it uses. setUp fills
 * ServiceLocator with boolean-answering proxies for the app and IM services and a real
 * IArgoraServiceImp. A ScriptedGateway answers API calls from the replies map, keyed by method
 * name, and records them in the requests map that the tests inspect. Each test saves a user with a
 * chosen VIP status and gold, opens the call screen through a Robolectric ActivityController and
 * advances time with run. It then asserts on which requests were made and on the latest dialog
 * shown.
 */
package io.agora.openlive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.common.user.UserInfoBean;
import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.data.EventBusBaseData;
import com.belrivex.service.dorvolio.DorvolioService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.rongim.IRongIMService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonObject;
import com.telritix.metu.ScriptedGateway;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.agora.openlive.dialog.ChatGirlDialog;
import io.agora.openlive.dialog.HelperDialog;
import io.agora.openlive.dialog.PriceDialog;
import io.agora.openlive.dialog.RemainTimeDialog;
import io.agora.openlive.service.IArgoraServiceImp;
import io.agora.rtc.RtcEngine;

/**
 * Paid-call rules: only a VIP with gold of at least the per-minute price sends a call; a free call
 * with little gold is reminded at 30 s and 10 s and cut at 0 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallRulesTest {

    private Context context;
    private ScriptedGateway server;
    /**
     * Read after the screen has run, to see which API methods it called. Each stored body's
     * business object holds the fields that were sent.
     */
    private final Map<String, JsonObject> requests = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /**
     * Canned JSON bodies keyed by method name. A method with no entry is still recorded in
     * requests, as the v.l.rechargeRemind check shows.
     */
    private final Map<String, String> replies = new HashMap<>();
    /**
     * Kept so that tearDown can finish the activity the test opened.
     */
    private ActivityController<LiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        com.dynamicload.framework.util.AppContextHolder.setContext(context);
        // A device gives every app a native library folder; Robolectric gives none.
        context.getApplicationInfo().nativeLibraryDir = context.getFilesDir().getPath();
        Fresco.initialize(context);
        // These statics outlive a single test in the same JVM, so they are reset before each one.
        UserSessionState.isVideoOn = false;
        UserSessionState.isOnline = false;
        UserSessionState.chatServerHost = null;
        UserSessionState.chatServerPath = null;
        replies.put("v.u.getUserInfo", "{\"code\":200,\"data\":{\"id\":42,\"userId\":\"anchor1\",\"appId\":\"a1\",\"nickname\":\"Ann\",\"role\":1}}");
        // A price of 300 per minute is the bar for gold: 1000 passes it and 100 does not.
        replies.put("v.l.getLinkPrice", "{\"code\":200,\"data\":{\"price\":300}}");
        replies.put("v.l.requestLink", "{\"code\":200,\"data\":{\"token\":\"tk\",\"cname\":\"ch-42\",\"liveId\":\"l1\"}}");
        replies.put("v.l.appCallBack", "{\"code\":200,\"data\":{}}");
        server = new ScriptedGateway(replies, requests);
        // The app service proxy answers TRUE to every boolean method and the IM proxy answers
        // FALSE, with null for everything else.
        ServiceLocator.hashMap.put(DorvolioService.class, fake(DorvolioService.class, Boolean.TRUE));
        ServiceLocator.hashMap.put(IRongIMService.class, fake(IRongIMService.class, Boolean.FALSE));
        // The RTC service is a real one, initialized with a test app id, so the screen drives
        // RtcEngine and tests can act on it with remotePeerJoined.
        IArgoraServiceImp agora = new IArgoraServiceImp();
        agora.init(context, "test-app");
        ServiceLocator.hashMap.put(IArgoraService.class, agora);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.get().finish();
        }
        // Destroys the RTC engine so the next test's setUp starts from a fresh one.
        RtcEngine.destroy();
        if (server != null) {
            server.stop();
        }
        // Clearing the locator keeps one test's fakes from reaching the next.
        ServiceLocator.hashMap.clear();
    }

    /**
     * Builds a dynamic proxy of the interface that returns answer from any method declared to
     * return primitive boolean and null from all others. Only methods that return boolean or an
     * object type can therefore be called on it.
     */
    private static <T> T fake(Class<T> type, final Boolean answer) {
        return type.cast(Proxy.newProxyInstance(CallRulesTest.class.getClassLoader(), new Class[]{type},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getReturnType() == boolean.class ? answer : null;
                    }
                }));
    }

    /**
     * Stores a logged-in user u1 with internal id 7 and the given VIP flag and gold. These are the
     * values the call screen's rules are tested against.
     */
    private void saveUser(boolean vip, long gold) {
        RegisterBean register = new RegisterBean();
        register.token = "t";
        register.userInfo = new UserInfoBean();
        register.userInfo.userId = "u1";
        register.userInfo.appId = "a0";
        register.userInfo.id = 7;
        register.userInfo.vipStatus = vip ? 1 : 0;
        register.userInfo.gold = gold;
        UserStore.saveRegister(context, register);
    }

    /** Opens the call screen for anchor 42 and lets it run for the given seconds. */
    private void callAnchor(int seconds) throws InterruptedException {
        Intent intent = new Intent(context, LiveActivity.class);
        // FromMySelfCall opens an outgoing call to vsId 42, whose profile comes from the
        // getUserInfo reply.
        intent.putExtra("from", "FromMySelfCall");
        intent.putExtra("ohterVsId", "42");
        // setup takes the activity through create, start and resume in one step.
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        run(seconds);
    }

    private void run(int seconds) throws InterruptedException {
        // Each pass moves the main looper's clock 100 ms, ten passes per second, so run(4) is 40
        // passes and 4 s of looper time. The 10 ms real sleep gives work outside the looper real
        // time to answer between passes.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void vipWithEnoughGoldSendsTheCallAndJoins() throws Exception {
        saveUser(true, 1000);
        callAnchor(4);
        assertTrue(requests.containsKey("v.l.requestLink"));
        // The request names anchor1, the userId from getUserInfo, and not the vsId 42 the screen
        // was opened with. An appCallBack with eventType 1 follows it.
        assertEquals("anchor1", requests.get("v.l.requestLink").getAsJsonObject("business").get("linkUserId").getAsString());
        assertEquals("1", requests.get("v.l.appCallBack").getAsJsonObject("business").get("eventType").getAsString());
    }

    @Test
    public void vipShortOfGoldGetsThePricePromptInstead() throws Exception {
        saveUser(true, 100);
        // Gold of 100 is below the price of 300, so a price prompt appears instead of a link
        // request.
        callAnchor(5);
        assertFalse(requests.containsKey("v.l.requestLink"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PriceDialog);
    }

    @Test
    public void nonVipIsNeverConnectedWhateverTheGold() throws Exception {
        saveUser(false, 100000);
        callAnchor(5);
        assertFalse(requests.containsKey("v.l.requestLink"));
        // The price is not even requested: VIP status is checked first, so 100000 gold makes no
        // difference.
        assertFalse(requests.containsKey("v.l.getLinkPrice"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PriceDialog);
    }

    @Test
    public void freeCallWithLittleGoldIsRemindedAndCutWhenTheMinuteEnds() throws Exception {
        saveUser(false, 50);
        Intent intent = new Intent(context, LiveActivity.class);
        // FromLianMai with lianmaiType 0 opens the screen for an incoming call of the free kind
        // whose minute this test times.
        intent.putExtra("from", "FromLianMai");
        intent.putExtra("ohterVsId", "42");
        intent.putExtra("lianmaiType", "0");
        controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        run(1);
        // Posts LINKEVENT2008 on the default EventBus with its token, channel, uid and liveId, as
        // the app would receive it, which puts the screen into channel free-1.
        EventBusBaseData accepted = new EventBusBaseData();
        accepted.KEY = EventBusBaseData.LINKEVENT2008;
        accepted.map = new HashMap<>();
        accepted.map.put("token", "tk-free");
        accepted.map.put("channel", "free-1");
        accepted.map.put("uid", "7");
        accepted.map.put("liveId", "l2");
        EventBus.getDefault().post(accepted);
        // Peer 42 joining free-1 starts the timed call.
        RtcEngine.remotePeerJoined("free-1", 42);
        // Counted from opening, 26 s is too early for the reminder. By 33 s the rechargeRemind
        // request has gone out and a HelperDialog shows, which brackets the reminder given with 30
        // s of the minute left.
        run(25);
        assertFalse(requests.containsKey("v.l.rechargeRemind"));
        run(7);
        assertTrue(requests.containsKey("v.l.rechargeRemind"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelperDialog);
        // At 54 s about 10 s remain and a RemainTimeDialog shows. At 64 s the minute has run out,
        // the call is cut and a ChatGirlDialog is the latest dialog.
        run(21);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemainTimeDialog);
        run(10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatGirlDialog);
    }
}
