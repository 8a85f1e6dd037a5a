// Stands in for the app's backend (not available): its TCP message server on port 8888.
// Frames are the app's own (magic 0xCCCC, length, version, cmd, sequence, reserved, body, CRC16), made
// and checked with the app's CRC16Util and TeaUtil. Auth (0x0001) answers plain 0x8001 with a fresh
// key per session; pulses (0x0002) answer plain 0x8002; pushes go out as 0x0999 TEA bodies and are
// resent until the client acks them with 0x0999 {msgId}.
package backend;

import com.belrivex.dorvolio.message.security.CRC16Util;
import com.belrivex.dorvolio.message.security.TeaUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushServer {

    public static final int CMD_AUTH = 0x0001;
    public static final int CMD_PULSE = 0x0002;
    public static final int CMD_AUTH_RES = 0x8001;
    public static final int CMD_PULSE_RES = 0x8002;
    public static final int CMD_PUSH = 0x0999;

    // push types, as the app's SocketClient registers them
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

    static final int AUTH_TOKEN_INCORRECT = 2;
    static final int AUTH_TOKEN_INVALID = 5;
    private static final int HEAD = 15;
    private static final long RESEND_MS = 2000;

    private final ServerState state;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private ScheduledExecutorService resender;
    private Thread acceptThread;
    private int seq;

    PushServer(ServerState state) {
        this.state = state;
    }

    synchronized void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        resender = Executors.newSingleThreadScheduledExecutor();
        resender.scheduleWithFixedDelay(this::resend, RESEND_MS, RESEND_MS, TimeUnit.MILLISECONDS);
        final ServerSocket listening = server;
        Thread accept = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Session s = new Session(listening.accept());
                    sessions.add(s);
                    new Thread(s::run, "push-session").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-accept");
        accept.setDaemon(true);
        accept.start();
        acceptThread = accept;
    }

    synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        try {
            // the port is free again only once the accept thread has left accept()
            if (acceptThread != null) {
                acceptThread.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (resender != null) {
            resender.shutdownNow();
        }
        for (Session s : sessions) {
            s.close();
        }
        sessions.clear();
    }

    /** True while the user has an authed session. */
    public boolean isOnline(String userId) {
        for (Session s : sessions) {
            if (userId.equals(s.userId)) {
                return true;
            }
        }
        return false;
    }

    /** Queues a push of the given type to every authed session of the user. */
    public void push(String userId, int msgType, JsonObject content) {
        for (Session s : sessions) {
            if (userId != null && userId.equals(s.userId)) {
                s.push(msgType, content);
            }
        }
    }

    void pushAll(int msgType, JsonObject content) {
        for (Session s : sessions) {
            if (s.userId != null) {
                s.push(msgType, content);
            }
        }
    }

    /** How many pushes sent to the user are still waiting for the ack. */
    public int unacked(String userId) {
        int n = 0;
        for (Session s : sessions) {
            if (userId.equals(s.userId)) {
                n += s.pending.size();
            }
        }
        return n;
    }

    private void resend() {
        for (Session s : sessions) {
            s.resendPending();
        }
    }

    private synchronized int nextSeq() {
        seq = seq >= 0xFFFE ? 1 : seq + 1;
        return seq;
    }

    byte[] frame(int cmd, byte[] body) {
        int len = HEAD + body.length + 2;
        ByteBuffer b = ByteBuffer.allocate(len);
        b.put((byte) 0xCC).put((byte) 0xCC).putInt(len).put((byte) 1)
                .putShort((short) cmd).putShort((short) nextSeq()).putInt(0).put(body);
        b.put(CRC16Util.crc16(b.array(), 2, len - 4));
        return b.array();
    }

    private class Session {
        final Socket socket;
        final Map<String, byte[]> pending = new LinkedHashMap<>();
        volatile String userId;
        volatile String key;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                while (true) {
                    byte[] head = new byte[HEAD];
                    in.readFully(head);
                    int len = ByteBuffer.wrap(head, 2, 4).getInt();
                    if (head[0] != (byte) 0xCC || head[1] != (byte) 0xCC || len < HEAD + 2 || len > 1 << 20) {
                        break;
                    }
                    byte[] frame = new byte[len];
                    System.arraycopy(head, 0, frame, 0, HEAD);
                    in.readFully(frame, HEAD, len - HEAD);
                    byte[] crc = CRC16Util.crc16(frame, 2, len - 4);
                    if (crc[0] != frame[len - 2] || crc[1] != frame[len - 1]) {
                        break;
                    }
                    int cmd = ((head[7] & 0xFF) << 8) | (head[8] & 0xFF);
                    byte[] body = new byte[len - HEAD - 2];
                    System.arraycopy(frame, HEAD, body, 0, body.length);
                    if (!handle(cmd, body)) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // the client went away or sent something unreadable: the session ends
            }
            close();
        }

        /** Answers one client frame; false ends the session. */
        boolean handle(int cmd, byte[] body) throws IOException {
            if (cmd == CMD_AUTH) {
                JsonObject auth = parse(body);
                String token = auth.has("token") ? auth.get("token").getAsString() : "";
                ServerState.User user = state.tokens.get(token);
                if (user != null && auth.has("userId") && !user.userId.equals(auth.get("userId").getAsString())) {
                    user = null;
                }
                int code = 0;
                if (user == null) {
                    code = AUTH_TOKEN_INCORRECT;
                    for (ServerState.User u : state.users.values()) {
                        if (u.oldTokens.contains(token)) {
                            code = AUTH_TOKEN_INVALID;
                        }
                    }
                }
                if (code != 0) {
                    write(CMD_AUTH_RES, ServerState.json("authed", false, "code", code).toString().getBytes(StandardCharsets.UTF_8));
                    return true;
                }
                key = ServerState.secret();
                userId = user.userId;
                write(CMD_AUTH_RES, ServerState.json("authed", true, "code", 0, "encryKey", key).toString()
                        .getBytes(StandardCharsets.UTF_8));
                return true;
            }
            if (key == null) {
                return false;
            }
            JsonObject msg = parse(TeaUtil.decrypt(body, key.getBytes(StandardCharsets.UTF_8)));
            if (cmd == CMD_PULSE) {
                write(CMD_PULSE_RES, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (cmd == CMD_PUSH && msg.has("msgId")) {
                synchronized (pending) {
                    pending.remove(msg.get("msgId").getAsString());
                }
            }
            return true;
        }

        void push(int msgType, JsonObject content) {
            String msgId = state.newId("m");
            JsonObject p = ServerState.json("msgId", msgId, "droppable", false, "msgType", msgType,
                    "content", content.toString());
            byte[] body = TeaUtil.encrypt(p.toString().getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
            synchronized (pending) {
                pending.put(msgId, body);
            }
            send(body);
        }

        void resendPending() {
            byte[][] bodies;
            synchronized (pending) {
                bodies = pending.values().toArray(new byte[0][]);
            }
            for (byte[] body : bodies) {
                send(body);
            }
        }

        private void send(byte[] body) {
            try {
                write(CMD_PUSH, body);
            } catch (IOException e) {
                close();
            }
        }

        synchronized void write(int cmd, byte[] body) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(frame(cmd, body));
            out.flush();
        }

        void close() {
            sessions.remove(this);
            userId = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
