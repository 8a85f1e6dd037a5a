/*
 * Plays SVGA animations in SVGAImageView. It prefers a copy cached on disk under MediaFileCache's
 * directory; otherwise it parses the animation from the URL and also downloads the file for later
 * calls. Every method shares one SVGAParser, created on first use. Downloads are written to a
 * ".tmp" file that is renamed only after the whole stream has been copied, so the existence checks
 * in loadSvga, loadSvgaWithPlaceholder and isSvgaCached never see a half-written file. Parse and
 * download failures are printed or ignored, and the target view is left as it was.
 */
package com.belrivex.dorvolio.common.svga;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dynamicload.framework.context.AppContextHolder;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class SvgaLoader {
    /**
     * Used as the log tag in writeStreamToFile.
     */
    public static final String TAG = "b";

    /**
     * Built from AppContextHolder's context rather than the context passed to each method, and
     * shared by every loader here.
     */
    private static SVGAParser svgaPlayer;

    /**
     * 使用缓存文件去加载Svga动画
     * @param context
     * @param url
     * @param svgaView
     */
    public static void loadSvga(Context context, String url, SVGAImageView svgaView) {
        String fileName = MediaFileCache.getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(MediaFileCache.getCacheDirPath(context, "svga"), fileName);
            // Only existence is checked, so, unlike loadWebp, an empty file here is still handed
            // to the parser.
            if (file.exists()) {
                loadSvgaFromFile(context, file, svgaView);
            } else {
                // Both calls run on a cache miss: the parse shows the animation now, and the
                // download only fills the cache for later calls.
                loadSvgaFromUrl(context, url, svgaView);
                downloadSvga(context, url, fileName);
            }
        }
    }

    /**
     * 从URL加载Svga动画，并显示占位视图
     * @param context
     * @param url
     * @param svgaView
     * @param placeholderView
     */
    public static void loadSvgaWithPlaceholder(Context context, String url, SVGAImageView svgaView,View placeholderView) {
        String fileName = MediaFileCache.getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(MediaFileCache.getCacheDirPath(context, "svga"), fileName);
            if (file.exists()) {
                // The file loads locally, so the placeholder is hidden at once rather than waiting
                // for the parse.
                placeholderView.clearAnimation();
                placeholderView.setVisibility(View.GONE);
                loadSvgaFromFile(context, file, svgaView);
            } else {
                loadSvgaFromUrlWithPlaceholder(context, url, svgaView, placeholderView);
                downloadSvga(context, url, fileName);
            }
        } else {
            // When the URL yields no file name nothing is loaded, and the placeholder is hidden so
            // it does not stay on screen.
            placeholderView.clearAnimation();
            placeholderView.setVisibility(View.GONE);
        }
    }

    /**
     * 下载Svga文件到本地缓存
     * @param context
     * @param url
     * @param fileName
     */
    public static void downloadSvga(Context context, String url, String fileName) {
        try {
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }


            // The downloader's success callback receives the response stream and saves it through
            // writeStreamToFile. The failure callback is the second function.
            svgaPlayer.getFileDownloader().resume(new URL(url), new Function1<InputStream, Unit>() {
                @Override
                public Unit invoke(InputStream inputStream) {
                    try {
                        writeStreamToFile(MediaFileCache.getCacheDirPath(context, "svga") + "/" + fileName, inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Java implementation of a Kotlin Unit-returning function; null is returned in
                    // place of Unit.
                    return null;
                }
            }, new Function1<Exception, Unit>() {
                @Override
                public Unit invoke(Exception e) {

                    // Failures are ignored and nothing is written, so a later loadSvga or
                    // preloadSvga sees no file and starts the download again.
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接从URL加载Svga动画
     * @param context
     * @param url
     * @param svgaView
     */
    public static void loadSvgaFromUrl(Context context, String url, SVGAImageView svgaView) {
        try {
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }

            svgaPlayer.setFileDownloader(svgaPlayer.getFileDownloader());
            // new URL throws MalformedURLException for a bad string; the catch below prints it and
            // nothing is shown.
            svgaPlayer.parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {

                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从URL加载Svga动画，并显示占位视图
     * @param context
     * @param url
     * @param svgaView
     * @param placeholderView
     */
    public static void loadSvgaFromUrlWithPlaceholder(Context context, String url, SVGAImageView svgaView,View placeholderView) {
        try {

            // The placeholder is shown before parsing starts and hidden only in onComplete, so
            // after a parse error it stays visible.
            placeholderView.setVisibility(View.VISIBLE);
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }
            svgaPlayer.setFileDownloader(svgaPlayer.getFileDownloader());
            svgaPlayer.parse(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    placeholderView.clearAnimation();
                    placeholderView.setVisibility(View.GONE);
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSvgaFromUrlString(Context context, String remoteFilePath, SVGAImageView viewSvga) {
        try {
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }
            svgaPlayer.parse(remoteFilePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                        viewSvga.setImageDrawable(drawable);
                    viewSvga.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * 加载Svga动画，并设置回调
     * @param context
     * @param url
     * @param svgaView
     * @param callback
     */
    public static void loadSvgaWithCallback(Context context, String url, SVGAImageView svgaView, SVGACallback callback) {
        try {
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }
            svgaPlayer.parse(url, new SVGAParser.ParseCompletion() {

                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                    // The callback is attached only after a successful parse; if parsing fails it
                    // is never set on the view.
                    svgaView.setCallback(callback);
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to destination plus ".tmp" and renames the file only after a full copy. An
     * IOException skips the rename, so the ".tmp" file is left behind and the destination never
     * appears.
     */
    private static void writeStreamToFile(String destination, InputStream inputStream) throws IOException {
        Log.i(TAG, "writeToLocal: destination = " + destination);

        int bytesRead;
        // Copies in chunks of up to 1024 bytes: a 2500-byte stream is read as 1024, 1024 and 452,
        // then -1 ends the loop. Each chunk is flushed as it is written.
        byte[] buffer = new byte[1024];
        File partial = new File(destination + ".tmp");
        try {
            FileOutputStream output = new FileOutputStream(partial);
            try {
                while (true) {
                    bytesRead = inputStream.read(buffer);
                    if (bytesRead != -1) {
                        output.write(buffer, 0, bytesRead);
                        output.flush();
                    } else {
                        break;
                    }
                }
            } finally {
                // The nested finally blocks close the output file first and then the input stream,
                // even when the copy throws.
                output.close();
            }
        } finally {
            inputStream.close();
        }
        // The boolean result of renameTo is ignored. If the rename fails, only the ".tmp" file
        // exists and isSvgaCached keeps returning false.
        partial.renameTo(new File(destination));
    }

    /**
     *
     * 从本地文件加载Svga动画
     * @param context
     * @param file
     * @param svgaView
     */
    public static void loadSvgaFromFile(Context context, final File file, final SVGAImageView svgaView) {

        try {
            if (svgaPlayer == null) {
                svgaPlayer = new SVGAParser(AppContextHolder.getContext());
            }
            InputStream inputStream = new FileInputStream(file);


            // The file path is passed as the parser's cache key together with the opened stream.
            svgaPlayer.parse(inputStream, file.getPath() != null ? file.getPath() : "smile", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {

                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {

                }
            }, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**预加载 svga 文件*/
    public static void preloadSvga(Context context, String url) {
        String fileName = MediaFileCache.getFileName(url);
        // The cache check goes through isSvgaCached, which uses AppContextHolder's context; the
        // context passed in is used only for the download path.
        if ( ! isSvgaCached(url)) {
            downloadSvga(context, url, fileName);
        }
    }

    public static boolean isSvgaCached(String url) {
        String fileName = MediaFileCache.getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            // Only existence is tested, so a file of any size counts as cached.
            File file = new File(MediaFileCache.getCacheDirPath(AppContextHolder.getContext(), "svga"), fileName);
            return file.exists();
        }
        return false;
    }
}
