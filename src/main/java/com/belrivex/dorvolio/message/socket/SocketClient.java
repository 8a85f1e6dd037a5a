/*
 * SocketClient is one shared session: setConfig and the receivers must be in place before
 * connect(), which builds a connection, a router and a parser chain, while disConnect() ends it
 * and stops reconnects. Each new connection gets a Reconnector; when that connection fails or
 * drops while the session is still wanted, retry() schedules a new open() with a delay that grows
 * per failure. The shared state of config, connection, router, wanted and failures is changed only
 * while holding this object's lock, and reconnect tasks take the same lock before acting.
 */
package com.belrivex.dorvolio.message.socket;

import android.util.SparseArray;

import com.belrivex.dorvolio.message.api.SocketApi;
import com.belrivex.dorvolio.message.codec.ClassMappedParser;
import com.belrivex.dorvolio.message.codec.MessageParser;
import com.belrivex.dorvolio.message.codec.OrientationParser;
import com.belrivex.dorvolio.message.codec.PushParser;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;
import com.belrivex.dorvolio.message.core.ServiceManager;
import com.belrivex.dorvolio.message.dispatch.DispatchHandler;
import com.belrivex.dorvolio.message.dispatch.MessageRouter;
import com.belrivex.dorvolio.message.pojo.AcceptedForLianM;
import com.belrivex.dorvolio.message.pojo.AccountBalanceChanged;
import com.belrivex.dorvolio.message.pojo.AccountBalanceInsufficient;
import com.belrivex.dorvolio.message.pojo.AnchorStatus;
import com.belrivex.dorvolio.message.pojo.AuthResMessage;
import com.belrivex.dorvolio.message.pojo.ChatResMessage;
import com.belrivex.dorvolio.message.pojo.ExitChannelMessage;
import com.belrivex.dorvolio.message.pojo.Message2019;
import com.belrivex.dorvolio.message.pojo.Message2020;
import com.belrivex.dorvolio.message.pojo.PluseResMessage;
import com.belrivex.dorvolio.message.pojo.PushMessage;
import com.belrivex.dorvolio.message.pojo.RejectedForLianM;
import com.belrivex.dorvolio.message.pojo.RequestForLianM;
import com.belrivex.dorvolio.message.pojo.SpecialEffectGift;
import com.belrivex.dorvolio.message.protocol.OrientationMessage;
import com.belrivex.service.message.ITokenCallback;
import com.belrivex.service.message.LoginStatusListener;
import com.ixnoria.live.up.socket.client.sdk.client.ConnectionInfo;
import com.ixnoria.live.up.socket.client.sdk.client.action.SocketActionListener;
import com.ixnoria.live.up.socket.client.sdk.client.connection.ConnectionManager;
import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.iocore.interfaces.ISendable;
import com.ixnoria.live.up.socket.core.pojo.OriginalData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The app's socket session: connects to the configured host, authenticates, pulses, decodes every
 * frame and hands it to the receivers; reconnects after a drop it did not ask for.
 */
public class SocketClient implements SocketApi<ISendable> {

    /**
     * Frame command values; the parser chain built in open() maps each to the class its body is
     * read into.
     */
    public static final int CMD_AUTH_RES = 0x8001;
    public static final int CMD_PULSE_RES = 0x8002;
    public static final int CMD_CHAT_RES = 0x8003;
    public static final int CMD_ORIENTATION = 0x0005;
    public static final int CMD_PUSH = 0x0999;

    /**
     * msgType values inside a PushMessage, each mapped by the push parser to its body class.
     */
    public static final int PUSH_ANCHOR_STATUS = 2001;
    public static final int PUSH_BALANCE_CHANGED = 2002;
    public static final int PUSH_BALANCE_INSUFFICIENT = 2003;
    public static final int PUSH_SPECIAL_EFFECT_GIFT = 2004;
    public static final int PUSH_EXIT_CHANNEL = 2005;
    public static final int PUSH_LINK_REJECTED = 2006;
    public static final int PUSH_LINK_REQUEST = 2007;
    public static final int PUSH_LINK_ACCEPTED = 2008;
    public static final int PUSH_LINK_STATE = 2019;
    public static final int PUSH_LINK_CARD = 2020;

    private static final long RECONNECT_DELAY_MS = 3000;
    private static final long RECONNECT_MAX_DELAY_MS = 30000;

    private static SocketClient instance;

    /**
     * Receivers are kept here as well as in the router, so every new router made by open() can be
     * given all of them again.
     */
    private final List<ReceiverProvider> receivers = new CopyOnWriteArrayList<>();
    /**
     * One background thread runs the delayed reconnect tasks, so those tasks never run at the same
     * time.
     */
    private final ScheduledExecutorService reconnector = Executors.newSingleThreadScheduledExecutor();
    private SocketConfig config;
    private ConnectionManager connection;
    private MessageRouter router;
    /**
     * True from connect() until disConnect(); while it is false, drops and failures schedule no
     * reconnect.
     */
    private boolean wanted;
    /**
     * Consecutive failed attempts, raising the reconnect delay and reset to zero when a connection
     * succeeds.
     */
    private int failures;

    public static synchronized SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    @Override
    public void setTokenCallback(ITokenCallback callback) {
        // ServiceManager holds one object per interface, so a later call replaces the earlier
        // callback and null removes it.
        ServiceManager.register(ITokenCallback.class, callback);
    }

    @Override
    public void addSocketListener(LoginStatusListener listener) {
        // Despite the add in its name, this keeps a single listener: a new one replaces the old,
        // and null removes it.
        ServiceManager.register(LoginStatusListener.class, listener);
    }

    @Override
    public synchronized void setConfig(SocketConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void addReceiver(ReceiverProvider receiver) {
        // A receiver added twice is kept once; when a session already exists it also joins the
        // live router at once.
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
            if (router != null) {
                router.addProvider(receiver);
            }
        }
    }

    @Override
    public synchronized void removeReceiver(ReceiverProvider receiver) {
        receivers.remove(receiver);
        if (router != null) {
            router.removeProvider(receiver);
        }
    }

    @Override
    public synchronized void send(ISendable msg) {
        // With no connection the message is dropped without error.
        if (connection != null) {
            connection.send(msg);
        }
    }

    /**
     * Opens a session with the current config; a session already open with the same config is kept.
     */
    @Override
    public synchronized void connect() {
        if (config == null) {
            return;
        }
        wanted = true;
        // The live session is kept only when it is connected and points to the same host and port;
        // then only the auth info is refreshed, while any other case reopens.
        if (connection != null && connection.isConnect() && router != null && sameTarget(connection.getConnectionInfo())) {
            router.setAuthInfo(config);
            return;
        }
        open();
    }

    @Override
    public synchronized void disConnect() {
        wanted = false;
        close();
    }

    @Override
    public synchronized boolean isConnected() {
        return connection != null && connection.isConnect();
    }

    private boolean sameTarget(ConnectionInfo info) {
        // Compares against the config given most recently, so calling setConfig with a new host or
        // port and then connect() opens a new connection.
        return info.getHost().equals(config.getHost()) && info.getPort() == config.getPort();
    }

    private void open() {
        // The old connection is closed first; because connection is set to null before it
        // disconnects, its Reconnector's disconnect callback no longer matches and schedules no
        // retry.
        close();
        ConnectionManager manager = new ConnectionManager(new ConnectionInfo(config.getHost(), config.getPort()));
        router = new MessageRouter(manager);
        router.setAuthInfo(config);
        for (ReceiverProvider receiver : receivers) {
            router.addProvider(receiver);
        }
        // Push bodies are parsed in two steps: the outer frame becomes a PushMessage, then its
        // msgType picks the body class registered here.
        PushParser pushParser = new PushParser();
        pushParser.registerClass(PUSH_ANCHOR_STATUS, AnchorStatus.class);
        pushParser.registerClass(PUSH_BALANCE_CHANGED, AccountBalanceChanged.class);
        pushParser.registerClass(PUSH_BALANCE_INSUFFICIENT, AccountBalanceInsufficient.class);
        pushParser.registerClass(PUSH_SPECIAL_EFFECT_GIFT, SpecialEffectGift.class);
        pushParser.registerClass(PUSH_EXIT_CHANNEL, ExitChannelMessage.class);
        pushParser.registerClass(PUSH_LINK_REJECTED, RejectedForLianM.class);
        pushParser.registerClass(PUSH_LINK_REQUEST, RequestForLianM.class);
        pushParser.registerClass(PUSH_LINK_ACCEPTED, AcceptedForLianM.class);
        pushParser.registerClass(PUSH_LINK_STATE, Message2019.class);
        pushParser.registerClass(PUSH_LINK_CARD, Message2020.class);
        // Sub-parsers keyed by command, for frames whose body needs a second parsing step.
        SparseArray<ClassMappedParser> parsers = new SparseArray<>();
        parsers.put(CMD_PUSH, pushParser);
        parsers.put(CMD_ORIENTATION, new OrientationParser());
        MessageParser parser = new MessageParser(new DispatchHandler(router), parsers);
        parser.registerClass(CMD_AUTH_RES, AuthResMessage.class);
        parser.registerClass(CMD_PULSE_RES, PluseResMessage.class);
        parser.registerClass(CMD_CHAT_RES, ChatResMessage.class);
        parser.registerClass(CMD_ORIENTATION, OrientationMessage.class);
        parser.registerClass(CMD_PUSH, PushMessage.class);
        // Both receivers are registered before connect() so that they are in place for the first
        // connection callbacks.
        manager.registerReceiver(parser);
        manager.registerReceiver(new Reconnector(manager));
        // Stored before connecting, so Reconnector callbacks for this manager match connection in
        // retry().
        connection = manager;
        manager.connect();
    }

    private void close() {
        if (connection != null) {
            ConnectionManager old = connection;
            connection = null;
            // Called after the field is cleared, so callbacks fired by this disconnect see a
            // different connection and are ignored.
            old.disconnect();
        }
    }

    private synchronized void retry(ConnectionManager failed) {
        // Callbacks from a connection that was closed or replaced are ignored, as are any after
        // disConnect().
        if (!wanted || failed != connection) {
            return;
        }
        failures++;
        // The delay grows by 3 s per failure and stops at 30 s: the first failure waits 3 s, the
        // fourth 12 s, the tenth and later 30 s.
        long delay = Math.min(RECONNECT_DELAY_MS * failures, RECONNECT_MAX_DELAY_MS);
        reconnector.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (SocketClient.this) {
                    // Checked again after the delay, since connect() or disConnect() may have
                    // changed the session meanwhile; if two callbacks for one connection scheduled
                    // two tasks, the first opens a new connection and the second then finds no
                    // match and does nothing.
                    if (wanted && failed == connection) {
                        open();
                    }
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Watches one connection: a drop or a failed attempt of the wanted session schedules a new one.
     */
    private class Reconnector implements SocketActionListener {
        /**
         * The connection this watcher belongs to, passed to retry() so that events from a replaced
         * connection can be told apart.
         */
        private final ConnectionManager manager;

        Reconnector(ConnectionManager manager) {
            this.manager = manager;
        }

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            synchronized (SocketClient.this) {
                // A successful connection starts the backoff over at 3 s for the next failure.
                failures = 0;
            }
        }

        @Override
        public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
            retry(manager);
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            retry(manager);
        }

        @Override
        public void onSocketIOThreadStart(String action) {
        }

        @Override
        public void onSocketIOThreadShutdown(String action, Exception e) {
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
        }

        @Override
        public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable sendable) {
        }

        @Override
        public void onPulseSend(ConnectionInfo info, IPulseSendable sendable) {
        }
    }
}
