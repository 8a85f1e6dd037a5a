package com.belrivex.dorvolio.dorvolio.utils;

import android.app.Activity;
import android.widget.Toast;

import com.belrivex.dorvolio.common.util.DownloadManager;
import com.belrivex.dorvolio.common.util.Logger;

/**
 * Downloads a file a web page offers into the app's cache (through DownloadManager) and tells the
 * user where it was saved, or that it failed.
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private final Activity activity;

    public FileDownloader(Activity activity) {
        this.activity = activity;
    }

    public void download(String url) {
        DownloadManager.getInstance().download(activity, url, new DownloadManager.DownloadCallback() {
            @Override
            public void onDownloadSuccess(String filePath) {
                Logger.logWithTag(TAG, "saved " + filePath);
                show(filePath);
            }

            @Override
            public void onDownloadFailed(String error) {
                Logger.logWithTag(TAG, "failed " + error);
                show(error);
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
    }

    private void show(String message) {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
