/*
 * Runs an HTTP server on a free loopback port whose root handler routes every request by its appId
 * header. It parses the request body as a JSON object into the caller's requests map, then answers
 * with that appId's string from the caller's replies map, or with a fixed error JSON when there is
 * none. Both maps are shared with the test and touched from the server's thread. The constructor
 * starts the server and sets http.base.url; stop undoes both, and each end resets the Retrofit
 * client and clears its cache.
 */
package com.telritix.metu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.vivalab.vivalite.retrofit.RetrofitCache;
import com.vivalab.vivalite.retrofit.RetrofitClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A gateway for rule tests: it answers each API method (its appId header) with the reply the test
 * put for it, or "no method", keeps the last request of each, and points the app's HTTP client at
 * itself until stopped.
 */
public class ScriptedGateway {

    private final HttpServer server;

    public ScriptedGateway(final Map<String, String> replies, final Map<String, JsonObject> requests) throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress when
        // the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String appId = exchange.getRequestHeaders().getFirst("appId");
            requests.put(appId, new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject());
            String reply = replies.get(appId);
            byte[] body = (reply == null ? "{\"code\":30010002,\"message\":\"no method\"}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        RetrofitClient.reset();
        RetrofitCache.clear();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.base.url");
        RetrofitClient.reset();
        RetrofitCache.clear();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
