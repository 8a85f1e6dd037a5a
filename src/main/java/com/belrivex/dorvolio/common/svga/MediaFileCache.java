/*
 * Maps a media URL to a file in the app's external files directory and uses that file to show a
 * WebP image. The image comes from the local copy when one is present and from the URL when it is
 * not. getFileName gives the file name, and getCacheDirPath gives the directory, ending with a
 * separator.
 */
package com.belrivex.dorvolio.common.svga;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.belrivex.dorvolio.common.util.ImageLoader;
import com.belrivex.dorvolio.common.widget.CamdyImageView;

import java.io.File;

public class MediaFileCache {

    /**
     * cacheDirName is only checked for null. Any non-null name gives the same external files root,
     * so the "webp" and "svga" callers share one directory. The method returns an empty string
     * when external storage is unavailable.
     */
    public static String getCacheDirPath(Context context, String cacheDirName) {
        if (null == cacheDirName) {
            return "";
        }

        File externalFilesDir = context.getApplicationContext().getExternalFilesDir("");
        if (externalFilesDir != null) {
            return externalFilesDir.getAbsolutePath() + File.separator;
        }
        return "";
    }

    @NonNull
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Keeps everything after the last slash, so "a/b/anim.svga" becomes "anim.svga". A string
        // with no slash gives lastIndexOf -1, and the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static void loadWebp(Context context, String url, CamdyImageView imageView, int loopCount) {
        String fileName = getFileName(url);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(getCacheDirPath(context, "webp"), fileName);
            // A zero-length file counts as missing and falls through to loading from the URL.
            if (file.exists() && file.length() > 0) {
                ImageLoader.setLocalFileImageLoopCount(imageView, file, loopCount);
            } else {
                // This path writes nothing to the cache directory, so a local copy only exists if
                // some other code saved it.
                ImageLoader.setImageLoopOnce(url, imageView);
            }
        }
    }

    private boolean isExistingFile(String path){

        try {
            File file = new File(path);
            boolean result = false;
            result = file.exists();
            if (!result) {
                return false;
            }
            return true;
        }catch (Exception e){
            return false;
        }

    }
}
