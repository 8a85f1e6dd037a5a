package com.belrivex.dorvolio.dorvolio.widget.picker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.common.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system picker for an image (pickImage) or for an image or a video (pickMedia). The
 * picked content is copied on a background thread into the app's cache, and the copy's path is
 * handed to the image or the video listener from that thread. The activity must pass its
 * onActivityResult on to {@link #onActivityResult}.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";
    /** Request codes are these bases plus the caller's pick number (0..255). */
    static final int REQUEST_IMAGE = 0x4900;
    static final int REQUEST_MEDIA = 0x4A00;
    static final String FOLDER = "picker";

    private final Activity activity;
    private OnImageSelectListener imageListener;
    private OnImageSelectListener videoListener;
    private String outputPath;

    public interface OnImageSelectListener {
        void onImageSelected(String path);
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnImageSelectListener(OnImageSelectListener listener) {
        this.imageListener = listener;
    }

    public void setOnVideoSelectListener(OnImageSelectListener listener) {
        this.videoListener = listener;
    }

    /**
     * Opens the gallery for one image. pickNumber tells apart the caller's pick calls.
     */
    public void pickImage(int pickNumber) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_IMAGE + (pickNumber & 0xff));
    }

    /**
     * Opens the system picker for one image or one video.
     */
    public void pickMedia(int pickNumber) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(intent, REQUEST_MEDIA + (pickNumber & 0xff));
    }

    /**
     * Path of the cover image that goes with the last picked video (written by the caller).
     */
    public String getOutputPath() {
        if (outputPath == null) {
            outputPath = new File(folder(activity.getCacheDir()), "cover_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        return outputPath;
    }

    /**
     * Takes the picker's answer. Returns true when the result belonged to this picker.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        int base = requestCode & 0xff00;
        if (base != REQUEST_IMAGE && base != REQUEST_MEDIA) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return true;
        }
        final Uri uri = pickedUri(data);
        if (uri == null) {
            return true;
        }
        final ContentResolver resolver = activity.getContentResolver();
        final String mimeType = mimeType(resolver, uri);
        final boolean video = base == REQUEST_MEDIA && mimeType != null && mimeType.startsWith("video/");
        final OnImageSelectListener listener = video ? videoListener : imageListener;
        if (video) {
            outputPath = null;
        }
        final File cacheDir = activity.getCacheDir();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                File copy = copyToCache(resolver, uri, mimeType, cacheDir);
                if (copy != null && listener != null) {
                    listener.onImageSelected(copy.getAbsolutePath());
                }
            }
        });
        return true;
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // No gallery app: fall back to the generic content picker.
            Intent fallback = new Intent(Intent.ACTION_GET_CONTENT);
            fallback.setType(intent.getType());
            fallback.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(Intent.createChooser(fallback, null), requestCode);
        }
    }

    static Uri pickedUri(Intent data) {
        if (data.getData() != null) {
            return data.getData();
        }
        if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            return data.getClipData().getItemAt(0).getUri();
        }
        return null;
    }

    static String mimeType(ContentResolver resolver, Uri uri) {
        String type = resolver.getType(uri);
        if (TextUtils.isEmpty(type)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(extension)) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return type;
    }

    static File folder(File cacheDir) {
        File dir = new File(cacheDir, FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Copies the content behind uri into the cache folder; returns null when it cannot be read.
     */
    static File copyToCache(ContentResolver resolver, Uri uri, String mimeType, File cacheDir) {
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extension)) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        String name = "pick_" + System.currentTimeMillis() + "_" + Math.abs(uri.hashCode())
                + (TextUtils.isEmpty(extension) ? "" : "." + extension);
        File target = new File(folder(cacheDir), name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException | SecurityException e) {
            Logger.logWithTag(TAG, "copy failed " + e.getMessage());
            target.delete();
            return null;
        }
    }
}
