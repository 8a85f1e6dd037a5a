// Stand-in for the maker's object-storage upload SDK (not available): uploads one file with OkHttp.
// The file is sent as the body of "PUT {uploadHost}/{filePath}{fileName}" with the token's access key and
// security token in the headers "x-oss-access-key" and "x-oss-security-token". The public URL reported on
// success is the "url" field of a JSON reply when the server sends one, else "{accessUrl}/{filePath}{fileName}".
// Callbacks come on the main thread.
package com.quvideo.mobile.component.oss;

import android.os.Handler;
import android.os.Looper;

import com.quvideo.mobile.component.oss.listener.OssEventListener;
import com.quvideo.mobile.component.oss.listener.OssUploadCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class OssUploadClient {

    private static final int ERROR_BAD_CONFIG = 1;
    private static final int ERROR_NO_FILE = 2;
    private static final int ERROR_NETWORK = 3;
    private static final int ERROR_SERVER = 4;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static volatile OssEventListener eventListener;

    private OssUploadClient() {
    }

    static void setEventListener(OssEventListener listener) {
        if (listener != null) {
            eventListener = listener;
        }
    }

    public static void upload(final String uploadId, OssUploadConfig config) {
        final OssUploadCallback callback = config == null ? null : config.uploadListener;
        OssUploadConfig.OssToken token = config == null ? null : config.ossToken;
        if (config == null || token == null || isEmpty(token.uploadHost) || isEmpty(config.localFilePath)) {
            fail(callback, uploadId, ERROR_BAD_CONFIG, "no upload host or local file");
            return;
        }
        final File file = new File(config.localFilePath);
        if (!file.isFile()) {
            fail(callback, uploadId, ERROR_NO_FILE, "file not found: " + config.localFilePath);
            return;
        }
        String name = isEmpty(config.fileName) ? file.getName() : config.fileName;
        final String objectKey = (token.filePath == null ? "" : token.filePath) + name;
        final String accessUrl = isEmpty(token.accessUrl) ? token.uploadHost : token.accessUrl;

        Request.Builder request = new Request.Builder()
                .url(join(token.uploadHost, objectKey))
                .put(new ProgressBody(file, contentType(name), callback, objectKey));
        if (token.accessKey != null) {
            request.header("x-oss-access-key", token.accessKey);
        }
        if (token.securityToken != null) {
            request.header("x-oss-security-token", token.securityToken);
        }
        event("oss_upload_start", objectKey, null);
        HTTP.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                event("oss_upload_fail", objectKey, e.getMessage());
                fail(callback, objectKey, ERROR_NETWORK, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    event("oss_upload_fail", objectKey, "http " + response.code());
                    fail(callback, objectKey, ERROR_SERVER, "http " + response.code() + " " + body);
                    return;
                }
                String url = null;
                try {
                    url = new JSONObject(body).optString("url", null);
                } catch (Exception ignored) {
                    // not a JSON reply: the URL is made from the access URL
                }
                if (isEmpty(url)) {
                    url = join(accessUrl, objectKey);
                }
                final String finalUrl = url;
                event("oss_upload_success", objectKey, null);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onUploadSuccess(objectKey, finalUrl);
                        }
                    }
                });
            }
        });
    }

    private static void fail(final OssUploadCallback callback, final String objectKey, final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onUploadFailed(objectKey, code, msg);
                }
            }
        });
    }

    private static void event(String name, String objectKey, String error) {
        OssEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("objectKey", objectKey);
        if (error != null) {
            params.put("error", error);
        }
        listener.onEvent(name, params);
    }

    private static String join(String base, String path) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    private static MediaType contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return MediaType.parse("image/jpeg");
        } else if (lower.endsWith(".png")) {
            return MediaType.parse("image/png");
        } else if (lower.endsWith(".webp")) {
            return MediaType.parse("image/webp");
        } else if (lower.endsWith(".mp4")) {
            return MediaType.parse("video/mp4");
        }
        return MediaType.parse("application/octet-stream");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A file body that reports how much of it has been written, in whole percent. */
    private static final class ProgressBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final OssUploadCallback callback;
        private final String objectKey;

        ProgressBody(File file, MediaType type, OssUploadCallback callback, String objectKey) {
            this.file = file;
            this.type = type;
            this.callback = callback;
            this.objectKey = objectKey;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long written = 0;
            int lastPercent = -1;
            Buffer buffer = new Buffer();
            Source source = Okio.source(file);
            try {
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    final int percent = total <= 0 ? 100 : (int) (written * 100 / total);
                    if (percent != lastPercent && callback != null) {
                        lastPercent = percent;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUploadProgress(objectKey, percent);
                            }
                        });
                    }
                }
            } finally {
                source.close();
            }
        }
    }
}
