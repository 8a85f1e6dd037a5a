/*
 * Tests the gate on incoming call pushes by delivering RequestForLianM objects straight to the
 * receivers a MessageDispatcher registers for that class. Instead of a real IArgoraService, a
 * dynamic proxy is registered in ServiceLocator. It records the fifth argument of every
 * startLiveFromLianMai call, which is the request's cname, so `started` lists the calls that got
 * through. setUp resets the static session state and installs the proxy, and tearDown empties the
 * locator so nothing leaks into other tests.
 */
package com.belrivex.dorvolio.message.api;

import static org.junit.Assert.assertEquals;

import com.belrivex.dorvolio.common.user.UserSessionState;
import com.belrivex.dorvolio.message.pojo.RequestForLianM;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.message.ResultCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Push 2007 (incoming call): dropped within 2 s of the last one and when 20 s old or more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IncomingCallGateTest {

    private final List<String> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives the code under test an application context to read.
        com.dynamicload.framework.util.AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // matchEndTime is static session state, reset so every test starts from the same value.
        UserSessionState.matchEndTime = 0L;
        // The proxy answers every interface method. Only startLiveFromLianMai is recorded, and its
        // fifth argument must be a String or the cast fails.
        ServiceLocator.hashMap.put(IArgoraService.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IArgoraService.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("startLiveFromLianMai")) {
                            started.add((String) args[4]);
                        }
                        // Methods returning boolean get false and all others get null. A method
                        // with any other primitive return type would throw a NullPointerException
                        // when the proxy result is unboxed.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                }));
    }

    @After
    public void tearDown() {
        // Clears every registered service, not just the proxy, so the next test starts with an
        // empty locator.
        ServiceLocator.hashMap.clear();
    }

    /**
     * Everything but cname and eventTime is fixed; liveId is derived, so "c1" gives "l-c1".
     */
    private RequestForLianM call(String cname, long eventTime) {
        RequestForLianM request = new RequestForLianM();
        request.uid = "42";
        request.userId = "u42";
        request.appId = "a42";
        request.cname = cname;
        request.liveId = "l-" + cname;
        request.lianmaiType = "1";
        request.eventTime = eventTime;
        return request;
    }

    private void deliver(MessageDispatcher dispatcher, RequestForLianM request) {
        // Each receiver for RequestForLianM gets the same request object, as it would from one
        // push.
        for (ResultCallback callback : dispatcher.getReceivers(RequestForLianM.class)) {
            callback.onResult(request);
        }
    }

    @Test
    public void secondCallWithinTwoSecondsIsDropped() {
        // A second dispatcher has no throttle of its own, so only the session-wide gate stops c2.
        deliver(new MessageDispatcher(), call("c1", System.currentTimeMillis()));
        // This is created right after the first call, well inside two seconds, and must be
        // dropped.
        deliver(new MessageDispatcher(), call("c2", System.currentTimeMillis()));
        assertEquals(1, started.size());
        assertEquals("c1", started.get(0));
    }

    @Test
    public void callTwentySecondsOldIsDropped() {
        MessageDispatcher dispatcher = new MessageDispatcher();
        // This is created exactly 20000 ms old and is older still when checked, so it must not
        // start.
        deliver(dispatcher, call("old", System.currentTimeMillis() - 20000L));
        assertEquals(0, started.size());
        // At 19000 ms old the call has about a second of margin. It still starts right after the
        // dropped one, which shows a dropped call does not arm the two-second throttle.
        deliver(dispatcher, call("fresh", System.currentTimeMillis() - 19000L));
        assertEquals(1, started.size());
        assertEquals("fresh", started.get(0));
    }
}
