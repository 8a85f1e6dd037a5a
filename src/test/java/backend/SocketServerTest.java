/*
 * These tests drive the app's singleton SocketClient against a TestBackend server running in the
 * same JVM. Each test logs a device in over HTTP, points the client at the backend's socket port
 * with a chosen token, and then waits by turning the main looper until the expected callbacks
 * arrive. A recording receiver keeps the newest message of each class, and the token callback
 * marks which auth answer came. setUp registers both with the singleton before any connect, and
 * tearDown undoes them and stops the server, so each test starts against a fresh backend.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.RegisterBean;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;
import com.belrivex.dorvolio.message.pojo.AcceptedForLianM;
import com.belrivex.dorvolio.message.pojo.AuthResMessage;
import com.belrivex.dorvolio.message.pojo.PluseResMessage;
import com.belrivex.dorvolio.message.pojo.RejectedForLianM;
import com.belrivex.dorvolio.message.pojo.RequestForLianM;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.belrivex.dorvolio.message.socket.SocketConfig;
import com.belrivex.service.message.AuthStatusCallback;
import com.belrivex.service.message.ITokenCallback;
import com.belrivex.service.message.ResultCallback;

import io.agora.openlive.helper.LinkListener;
import io.agora.openlive.helper.LiveLinkHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The replacement backend's message socket, spoken to by the app's own SocketClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketServerTest {

    /**
     * Rebuilt in every setUp, so every test talks to its own server and state.
     */
    private TestBackend backend;
    /** The last message of each class the socket delivered. */
    private final Map<Class, Object> received = new ConcurrentHashMap<>();
    /**
     * Holds the keys "success", "incorrect" and "invalid". Only their presence is checked; the
     * values are always true.
     */
    private final Map<String, Boolean> tokenAnswers = new ConcurrentHashMap<>();

    /**
     * Answers every class the client asks about with one recording callback, so all message types
     * end up in received.
     */
    private final ReceiverProvider recorder = new ReceiverProvider() {
        @Override
        public List<ResultCallback> getReceivers(final Class clazz) {
            // The lambda captures clazz, so each message is stored under the class the client
            // asked receivers for.
            return Collections.<ResultCallback>singletonList(data -> received.put(clazz, data));
        }

        @Override
        public boolean valid() {
            return true;
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = new TestBackend();
        // Registered before any connect, so the first auth reply is already recorded.
        SocketClient.getInstance().addReceiver(recorder);
        SocketClient.getInstance().setTokenCallback(new ITokenCallback() {
            @Override
            public void onSuccess(String token) {
                tokenAnswers.put("success", true);
            }

            // Errors are not recorded, so a test waiting for a token answer after an error fails
            // only when TestBackend.await times out after 10 s.
            @Override
            public void onError(AuthStatusCallback.ErrorCode errorCode) {
            }

            @Override
            public void onTokenIncorrect() {
                tokenAnswers.put("incorrect", true);
            }

            @Override
            public void onTokenInvalid() {
                tokenAnswers.put("invalid", true);
            }
        });
    }

    @After
    public void tearDown() {
        // Disconnects before removing the recorder and stopping the server, so no late message
        // lands in a map the next test reuses.
        SocketClient.getInstance().disConnect();
        SocketClient.getInstance().removeReceiver(recorder);
        backend.stop();
    }

    private void connect(RegisterBean me, String token) {
        // Closes any earlier session first. The token test connects twice, and the second config
        // must replace a live connection.
        SocketClient.getInstance().disConnect();
        // The app ID and user ID come from the login, but the token is passed separately so that a
        // test can send a wrong or retired one.
        SocketClient.getInstance().setConfig(new SocketConfig.SocketConfigBuilder(AppConfig.getSocketIpPro(),
                ReplacementServer.SOCKET_PORT).setAppId(me.userInfo.appId).setUserId(me.userInfo.userId)
                .setToken(token).setAppKey(AppConfig.getAppKey()).build());
        SocketClient.getInstance().connect();
    }

    @Test
    public void authIsAnsweredWithAKeyAndPulsesAreAnswered() {
        RegisterBean me = backend.login("device-socket");
        connect(me, me.token);
        // Waiting for a pulse reply as well as success proves that both the auth round trip and a
        // heartbeat round trip worked.
        TestBackend.await(() -> tokenAnswers.containsKey("success") && received.containsKey(PluseResMessage.class));
        assertTrue(((AuthResMessage) received.get(AuthResMessage.class)).isAuthed());
        assertTrue(backend.server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void aDroppedConnectionComesBackAndAuthsAgain() throws Exception {
        RegisterBean me = backend.login("device-drop");
        connect(me, me.token);
        TestBackend.await(() -> backend.server.getPushServer().isOnline(me.userInfo.userId));
        // Stopping only the push server drops the client's socket while the HTTP side stays up.
        backend.server.getPushServer().stop();
        TestBackend.await(() -> !SocketClient.getInstance().isConnected());
        // Cleared so that only the auth done after the restart counts as success.
        tokenAnswers.clear();
        backend.server.getPushServer().start(ReplacementServer.SOCKET_PORT);
        // connect is not called again, so this passes only if the client reconnects and sends its
        // token on its own.
        TestBackend.await(() -> tokenAnswers.containsKey("success") && backend.server.getPushServer().isOnline(me.userInfo.userId));
    }

    @Test
    public void aWrongTokenGetsCode2AndARetiredOneCode5() {
        RegisterBean first = backend.login("device-tokens");
        // A made-up token is expected to give the "incorrect" callback and code 2.
        connect(first, "not-a-token");
        TestBackend.await(() -> tokenAnswers.containsKey("incorrect"));
        assertEquals(2, ((AuthResMessage) received.get(AuthResMessage.class)).getCode());

        // A second login of the same device issues a new token, which retires first.token; reusing
        // it must give "invalid" and code 5 and never success.
        backend.login("device-tokens");
        connect(first, first.token);
        TestBackend.await(() -> tokenAnswers.containsKey("invalid"));
        assertEquals(5, ((AuthResMessage) received.get(AuthResMessage.class)).getCode());
        assertFalse(tokenAnswers.containsKey("success"));
    }

    @Test
    public void anIncomingCallIsPushedAckedAndItsAcceptancePushed() {
        RegisterBean me = backend.login("device-call");
        // Gives the user 500 gold, so the test can later see the accepted call charge it.
        backend.server.getState().addGold(backend.server.getState().user(me.userInfo.userId), 500);
        connect(me, me.token);
        TestBackend.await(() -> tokenAnswers.containsKey("success"));

        // Asks the backend to push a call from user a0001 to this client.
        LiveLinkHelper.notifyRobotUser("a0001", AppConfig.getAppId());
        TestBackend.await(() -> received.containsKey(RequestForLianM.class));
        RequestForLianM call = (RequestForLianM) received.get(RequestForLianM.class);
        assertEquals("a0001", call.userId);
        // An unacked count of 0 shows that the client acknowledged the pushed request.
        TestBackend.await(() -> backend.server.getPushServer().unacked(me.userInfo.userId) == 0);

        // A one-slot-per-value array lets the anonymous listener write results that the test
        // thread reads.
        final String[] joined = new String[2];
        LiveLinkHelper.acceptLink(call.userId, call.appId, new LinkListener() {
            @Override
            public void onLinkAccepted(String token, String channel, String liveId) {
                joined[0] = token;
                joined[1] = channel;
            }
        });
        TestBackend.await(() -> joined[1] != null && received.containsKey(AcceptedForLianM.class));
        AcceptedForLianM accepted = (AcceptedForLianM) received.get(AcceptedForLianM.class);
        // The channel of the join, the pushed acceptance and the original request must all match,
        // as must the token and the user's numeric id.
        assertEquals(call.cname, joined[1]);
        assertEquals(call.cname, accepted.getCname());
        assertEquals(joined[0], accepted.getToken());
        assertEquals(me.userInfo.id, accepted.getUid());
        // A balance below 500 shows that the acceptance was charged.
        assertTrue(backend.server.getState().user(me.userInfo.userId).gold < 500);
    }

    @Test
    public void aCallToAnOfflineAnchorGetsAChannelThenARejection() {
        RegisterBean me = backend.login("device-reject");
        backend.server.getState().addGold(backend.server.getState().user(me.userInfo.userId), 500);
        // Marks anchor a0002 offline, so the request is expected to be refused.
        backend.server.getEndpoints().setAnchorStatus("a0002", ServerState.STATUS_OFFLINE);
        connect(me, me.token);
        TestBackend.await(() -> tokenAnswers.containsKey("success"));

        final String[] channel = new String[1];
        // The callback keeps only the channel name. The test expects a channel to be handed out
        // before the rejection arrives.
        LiveLinkHelper.requestLink("a0002", AppConfig.getAppId(), null, (token, cname, liveId) -> channel[0] = cname);
        TestBackend.await(() -> channel[0] != null && received.containsKey(RejectedForLianM.class));
        RejectedForLianM rejected = (RejectedForLianM) received.get(RejectedForLianM.class);
        assertEquals("a0002", rejected.getLinkUserId());
        // Reason 1 is the code this backend sends for the offline anchor.
        assertEquals(1, rejected.getReason());
        assertEquals(channel[0], rejected.cname);
        // The balance stays at 500, so a rejected call costs nothing.
        assertEquals(500, backend.server.getState().user(me.userInfo.userId).gold);
    }
}
