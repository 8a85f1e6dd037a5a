/*
 * Signs every outgoing OkHttp call with an MD5 digest over the body, method header, module and
 * timestamp, then times the call and reports it. intercept builds the new headers, and sign and
 * bodyToString produce the digest. logResponse reads a copy of the reply through responseBody and
 * isPlainText, raises an error event when the JSON code is not 200, and writes one log line.
 * Network failures are reported as a separate event and rethrown, so callers still see the
 * IOException.
 */
package com.belrivex.dorvolio.dorvolio.start;

import android.text.TextUtils;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.quvideo.xiaoying.common.FileUtils;
import com.quvideo.xiaoying.common.MD5;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.dorvolio.common.analytics.EventTracker;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.user.AppConfig;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

public class RpcSignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // The module header falls back to a fixed default when it is absent or empty, and the same
        // value is both sent and signed.
        String module = request.headers().get("module");

        Request.Builder requestBuilder = request.newBuilder();
        if (TextUtils.isEmpty(module)){
            module = "vivalive-voice-room";
        }

        IAppInfoService service = ServiceLocator.getService(IAppInfoService.class);

        requestBuilder.header("module", module);
        // The timestamp is milliseconds since the epoch, and the exact string goes into both the
        // header and the signature, so the two must stay the same.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The signature uses the method header and body of the incoming request; header() below
        // replaces any existing value of each name rather than adding a second one.
        String sign = sign(request.headers().get("method"),
                module,timestamp,bodyToString(request.body()));

        requestBuilder.header("Content-Type", "application/json");
        // appVersion and rpcType are fixed values here, and rpcType must match the "dubbo" text
        // hashed in sign.
        requestBuilder.header("appVersion", "1");
        requestBuilder.header("rpcType", "dubbo");
        requestBuilder.header("sign", sign);
        requestBuilder.header("appKey", service.getNetAppKey());
        requestBuilder.header("timestamp", timestamp);
        requestBuilder.header("packageName", service.getPackAgeName()
        );

        long tookMs = 0;
        long t1 = System.nanoTime();

        Response proceed = null;
        // On IOException the error is tracked and the exception is rethrown. tookMs here
        // covers the time up to the failure.
        try {
            proceed = chain.proceed(requestBuilder.build());
        } catch (IOException e) {
            //网络出错
            HashMap<String, String> hashMap = new HashMap<>();
            tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1);
            hashMap.put("appId", request.headers().get("appId"));
            hashMap.put("reason", e.getMessage());
            hashMap.put("tookMs", String.valueOf(tookMs));
            EventTracker.getInstance().onKVEvent(AppContextHolder.getContext(), "Dorvolio_network_error", hashMap);
            throw e;
        }

        // A failed call has already thrown above, so proceed is normally set here.
        if (proceed == null) {
            return proceed;
        }

        //计算网络耗时时间
        tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t1);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("appId", request.headers().get("appId"));
        hashMap.put("sign",sign);

        hashMap.put("appKey",service.getNetAppKey());
        hashMap.put("timestamp",timestamp);
        hashMap.put("module",module);

        hashMap.put("tookMs",String.valueOf(tookMs));
        hashMap.put("method",request.headers().get("method"));

        hashMap.put("packageName",service.getPackAgeName());
        // tookMs_s is whole seconds by integer division, so 2500 ms gives 2.
        hashMap.put("tookMs_s",String.valueOf(tookMs / 1000));
        logResponse(hashMap, request, proceed);

        return proceed;
    }

    /**
     * Sends the timing event first, then checks the JSON code of the reply. A body that is empty,
     * binary or not JSON makes new JSONObject throw, which skips the error event. For a non-200
     * code, the reply is prefixed with the appId header and the request body is added before the
     * second event.
     */
    private void logResponse(HashMap<String, String> hashMap,Request request, Response proceed) {
        String responseBody = responseBody(proceed.body());

        //发送网络请求事件
        EventTracker.getInstance().trackEvent("requestNetWorkTime",hashMap);
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            if (jsonObject.has("code")){
                int anInt = jsonObject.getInt("code");
                //code不为200时，发送错误事件，带上返回结果
                if (anInt != 200) {
                    responseBody = new StringBuffer(request.headers().get("appId")).append("-->").append(responseBody).toString();
                    hashMap.put("responseResult", responseBody);
                    hashMap.put("body", requestBody(request));
                    EventTracker.getInstance().trackEvent("Dorvolio_network_error_byself",hashMap);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //打印结果
        String s = null;
        try {
            // responseResult is dropped so the logged head does not repeat the reply, which is
            // printed on its own result line.
            if (hashMap.containsKey("responseResult")) {
                hashMap.remove("responseResult");
            }

            s = new StringBuffer()
                    .append("--->  url ---").append(request.url().toString()).append("\n")
                    .append("---> method --- ").append(request.headers().get("method")).append("\n")
                    .append("---> head   --- ").append(new Gson().toJson(hashMap)).append("\n")
                    .append("---> body   --- ").append(requestBody(request)).append("\n")
                    .append("---> result --- ").append(responseBody).append("  <----").toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.logWithTag("OkHttpResult",s);
    }

    //只取POST请求的body，其他请求方式返回"not post"
    private String requestBody(Request request) throws IOException {
        String responState = null;
        if ("POST".equals(request.method())) {
            RequestBody requestBody = request.body();
            HashMap<String, String> map = new HashMap<>();
            // Form bodies become a JSON map of encoded names to encoded values, so a repeated name
            // keeps only its last value; other bodies are read as UTF-8 text.
            if (requestBody instanceof FormBody) {
                for (int i = 0; i < ((FormBody) requestBody).size(); i++) {
                    map.put(((FormBody) requestBody).encodedName(i), ((FormBody) requestBody).encodedValue(i));
                }
                responState = new Gson().toJson(map);
            } else {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                responState = buffer.readUtf8();
            }
        } else {
            responState = "not post";
        }
        return responState;
    }

    /**
     * source.request(Long.MAX_VALUE) loads the whole body into the source's buffer, and reading
     * from a clone leaves that buffer intact, so the caller of intercept can still consume the
     * body. An unsupported charset, a non-text body or a declared length of 0 yields an empty
     * string; an unknown length of -1 is still read.
     */
    private String responseBody(ResponseBody body) {
        String responState = "";
        BufferedSource source = body.source();
        long contentLength = body.contentLength();
        try {
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset UTF8 = FileUtils.UTF8;
            MediaType contentType = body.contentType();
            if (contentType != null) {
                try {
                    UTF8 = contentType.charset(FileUtils.UTF8);
                } catch (UnsupportedCharsetException e) {
                    return responState;
                }
            }
            //排除图片等数据，只取文本
            if (!isPlainText(buffer)) {
                return responState;
            }
            if (contentLength != 0) {
                responState = buffer.clone().readString(UTF8);
            }
            return responState;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return responState;
    }


    //判断是否是纯文本
    static boolean isPlainText(Buffer buffer) throws EOFException {
        try {
            Buffer prefix = new Buffer();
            // Only the first 64 bytes and at most 16 code points are checked, and a control
            // character other than whitespace marks the body as binary.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Each of the labels content, method, module, rpcType and timestamp is followed by its value,
     * with the gateway secret appended last. For body {}, method m and module x, the text starts
     * "content{}methodmmodulex". The MD5 result is uppercased, so changing the order or the labels
     * changes every signature.
     */
    private String sign(String methodName, String module, String requestTime, String requestParamsJson) {
        String secret = AppConfig.getGatewayAppSecret();

        StringBuffer content = new StringBuffer();
        content.append("content").append(requestParamsJson)
                .append("method").append(methodName)
                .append("module").append(module)
                .append("rpcType").append("dubbo")
                .append("timestamp").append(requestTime).append(secret);
        String s = MD5.md5(content.toString()).toUpperCase();
        return s;
    }

    /**
     * A missing body signs as an empty string, and a body that fails to write signs as the literal
     * text "did not work".
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) request.writeTo(buffer);
            else return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

}
