// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served by the registry): loads an
// SVGA file from the app's assets, a URL or a stream into an SVGAVideoEntity. The bytes are read
// but not decoded. Reading runs off the main thread; ParseCompletion is called on the main thread.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SVGAParser {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private FileDownloader fileDownloader = new FileDownloader();

    public SVGAParser(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public FileDownloader getFileDownloader() {
        return fileDownloader;
    }

    public void setFileDownloader(FileDownloader fileDownloader) {
        this.fileDownloader = fileDownloader;
    }

    /**
     * Loads the named file from the app's assets.
     */
    public void parse(final String assetsName, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = context.getAssets().open(assetsName);
                    complete(readAll(in, true), callback);
                } catch (Exception e) {
                    fail(callback);
                }
            }
        });
    }

    public void parse(URL url, final ParseCompletion callback) {
        fileDownloader.resume(url, new Function1<InputStream, Unit>() {
            @Override
            public Unit invoke(InputStream inputStream) {
                try {
                    complete(readAll(inputStream, true), callback);
                } catch (IOException e) {
                    fail(callback);
                }
                return Unit.INSTANCE;
            }
        }, new Function1<Exception, Unit>() {
            @Override
            public Unit invoke(Exception e) {
                fail(callback);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Reads the stream; cacheKey only names the movie here, nothing is cached.
     */
    public void parse(final InputStream inputStream, String cacheKey, final ParseCompletion callback,
                      final boolean closeInputStream) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    complete(readAll(inputStream, closeInputStream), callback);
                } catch (IOException e) {
                    fail(callback);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Only empty input fails here, so any non-empty bytes reach onComplete even when they
            // are not an SVGA file, where SVGAPlayer-Android would fail to decode such data and
            // call onError instead.
            if (out.size() == 0) {
                throw new IOException("empty SVGA data");
            }
            return out.toByteArray();
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    private static void complete(final byte[] data, final ParseCompletion callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(new SVGAVideoEntity(data));
            }
        });
    }

    private static void fail(final ParseCompletion callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /**
     * Opens a URL off the main thread and hands its body stream to complete (which runs on that
     * thread), or the failure to failure.
     */
    public static class FileDownloader {

        public void resume(final URL url, final Function1<InputStream, Unit> complete,
                           final Function1<Exception, Unit> failure) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(20000);
                        connection.setReadTimeout(20000);
                        int code = connection.getResponseCode();
                        if (code / 100 != 2) {
                            throw new IOException("HTTP " + code + " for " + url);
                        }
                        InputStream in = connection.getInputStream();
                        try {
                            complete.invoke(in);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        failure.invoke(e);
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            });
        }
    }
}
