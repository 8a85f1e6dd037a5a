/*
 * Fetches a URL with a shared OkHttp client on a ThreadUtils worker, streams the body into a file
 * in the cache folder, and reports back through a main-thread Handler. Progress is posted only
 * when the whole percent changes, and success with the absolute path follows. Any IOException
 * deletes the partial file and posts a failure instead. All callback methods therefore run on the
 * main thread, in the order they were posted.
 */
package com.belrivex.dorvolio.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into the app's cache folder on a background thread; the callback runs on the
 * main thread with the local path, the error, or the progress in percent.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onDownloadSuccess(String filePath);

        void onDownloadFailed(String error);

        void onDownloadProgress(int progress);
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(Context context, final String url, final DownloadCallback callback) {
        String name = Uri.parse(url).getLastPathSegment();
        // The name joins the URL's hash with its last path segment, so the same URL always maps
        // to, and overwrites, the same file. For example, a URL ending in "a.mp4" becomes
        // download_<hash>_a.mp4, and a URL with no path segment ends in "_file".
        final File target = new File(context.getCacheDir(), "download_" + Math.abs(url.hashCode()) + "_" + (name == null ? "file" : name));
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    ResponseBody body = response.body();
                    // Non-2xx codes become an IOException, so they take the same delete-and-fail
                    // path as network errors.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the size is unknown; percent then stays 0 and only
                    // one progress post of 0 is made.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // For example, 5,000 of 20,000 bytes gives 5,000*100/20,000 = 25;
                            // doing the math in long keeps the product from overflowing int for
                            // large files.
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // lastPercent starts at -1, so the first chunk always posts a progress
                            // update.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDownloadProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadSuccess(target.getAbsolutePath());
                        }
                    });
                } catch (final IOException e) {
                    target.delete();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }
}
