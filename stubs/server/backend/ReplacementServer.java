// Stands in for the app's backend (not available): the HTTP gateway and the message socket, on 127.0.0.1.
// Gateway: every call is POST / with the headers appId, method, module, timestamp and sign (made as the
// app's RpcSignInterceptor makes it, with AppConfig's gateway secret); the body is {business: ...}
// and the reply {code, message, data}, code 200 on success. The endpoint is found by the appId header
// (unique per call), else by the method header. Also served: the agreement and privacy pages, and the
// object store the upload stand-in writes to (PUT /oss/<path> with the granted keys, GET /oss/<path>).
// Ports: HTTP from the system property metu.server.httpPort (default 8080; 0 picks a free one and
// writes it back to the property), socket 8888.
package backend;

import com.belrivex.dorvolio.common.user.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quvideo.xiaoying.common.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public class ReplacementServer {

    public static final String PORT_PROPERTY = "metu.server.httpPort";
    public static final int SOCKET_PORT = 8888;
    static final int CODE_OK = 200;
    static final int CODE_BAD_SIGN = 30010001;
    static final int CODE_NO_METHOD = 30010002;
    static final int CODE_BAD_REQUEST = 30010003;
    static final int CODE_TOKEN_INVALID = 30010204;
    static final int CODE_TOKEN_EXPIRED = 30010205;

    private final File dataDir;
    private final ServerState state;
    private final PushServer push;
    private final Endpoints endpoints;
    private HttpServer http;
    private ExecutorService workers;

    /** A server on the data files under stubs/server/data of the working directory. */
    public ReplacementServer() throws IOException {
        this(new File("stubs/server/data"));
    }

    public ReplacementServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.state = new ServerState(dataDir);
        this.push = new PushServer(state);
        this.state.setPush(push);
        this.endpoints = new Endpoints(state);
    }

    public static void main(String[] args) throws Exception {
        final ReplacementServer server = new ReplacementServer();
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("replacement backend: http " + server.getHttpPort() + ", socket " + SOCKET_PORT);
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        int port = Integer.parseInt(System.getProperty(PORT_PROPERTY, "8080"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        System.setProperty(PORT_PROPERTY, String.valueOf(http.getAddress().getPort()));
        state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        workers = Executors.newCachedThreadPool();
        http.setExecutor(workers);
        push.start(SOCKET_PORT);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (workers != null) {
            workers.shutdownNow();
        }
        push.stop();
        endpoints.shutdown();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public ServerState getState() {
        return state;
    }

    public PushServer getPushServer() {
        return push;
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    /** Declares a Play purchase token genuine: only then does a purchase check credit gold or VIP. */
    public void markReceiptValid(String purchaseToken) {
        state.validReceipts.add(purchaseToken);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if (path.startsWith("/oss/")) {
                oss(ex, verb, path.substring("/oss/".length()));
            } else if ("GET".equals(verb) && (path.equals("/agreement.html") || path.equals("/privacy.html"))) {
                reply(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(dataDir, path.substring(1)).toPath()));
            } else if ("GET".equals(verb) && path.equals("/pay")) {
                // the web channel's pay page: no payment provider stands behind it, the order stays unpaid
                reply(ex, 200, "text/html; charset=utf-8", ("<html><body><p>Online payment is not available here;"
                        + " the order stays unpaid.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(verb) && path.equals("/")) {
                reply(ex, 200, "application/json; charset=utf-8", gateway(ex).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject gateway(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String appId = ex.getRequestHeaders().getFirst("appId");
        String method = ex.getRequestHeaders().getFirst("method");
        String module = ex.getRequestHeaders().getFirst("module");
        String timestamp = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        String expected = MD5.md5("content" + body + "method" + method + "module" + module + "rpcType" + "dubbo"
                + "timestamp" + timestamp + AppConfig.getGatewayAppSecret()).toUpperCase();
        if (sign == null || !sign.equals(expected) || !AppConfig.getNetAppKey().equals(ex.getRequestHeaders().getFirst("appKey"))) {
            return envelope(CODE_BAD_SIGN, "bad sign", null);
        }
        JsonObject business;
        try {
            JsonElement parsed = new JsonParser().parse(body);
            JsonElement b = parsed.isJsonObject() ? parsed.getAsJsonObject().get("business") : null;
            business = b != null && b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return envelope(CODE_BAD_REQUEST, "body is not JSON", null);
        }
        try {
            return envelope(CODE_OK, "success", endpoints.call(appId, method, business));
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : ServerState.GSON.toJsonTree(data));
        return o;
    }

    /** The object store: a PUT needs the access key and security token of a grant covering the path. */
    private void oss(HttpExchange ex, String verb, String key) throws IOException {
        if ("PUT".equals(verb)) {
            String access = ex.getRequestHeaders().getFirst("x-oss-access-key");
            String prefix = access == null ? null : state.ossGrants.get(access);
            String security = access == null ? null : state.ossSecurityTokens.get(access);
            if (prefix == null || !key.startsWith(prefix)
                    || !security.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                reply(ex, 403, "text/plain", "no grant for this path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            state.files.put(key, readAll(ex.getRequestBody()));
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            state.fileTypes.put(key, type == null ? "application/octet-stream" : type);
            reply(ex, 200, "application/json", ServerState.json("url", state.url(key)).toString().getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(verb) && state.files.containsKey(key)) {
            reply(ex, 200, state.fileTypes.get(key), state.files.get(key));
        } else if ("GET".equals(verb) && new File(dataDir, "oss/" + key).isFile()) {
            // the seed data's pictures and video: plain placeholders shipped in data/oss
            reply(ex, 200, key.endsWith(".mp4") ? "video/mp4" : "image/png",
                    Files.readAllBytes(new File(dataDir, "oss/" + key).toPath()));
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An error reply: its code and message go into the envelope. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
