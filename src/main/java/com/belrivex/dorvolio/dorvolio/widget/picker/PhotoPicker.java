package com.belrivex.dorvolio.dorvolio.widget.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks one photo at a time from the gallery for the feedback screen. Each picked photo is copied
 * into the app's cache and its path handed to the {@link PhotoPickCallback} (from a background
 * thread). The activity must pass its onActivityResult on to {@link #onActivityResult}.
 */
public class PhotoPicker {

    private final Activity activity;
    private final ImagePicker picker;
    private PhotoPickCallback callback;

    public interface PhotoPickCallback {
        void onPhotoPicked(String path);
    }

    public PhotoPicker(Activity activity) {
        this.activity = activity;
        this.picker = new ImagePicker(activity);
        picker.setOnImageSelectListener(new ImagePicker.OnImageSelectListener() {
            @Override
            public void onImageSelected(String path) {
                if (callback != null) {
                    callback.onPhotoPicked(path);
                }
            }
        });
    }

    public void setCallback(PhotoPickCallback callback) {
        this.callback = callback;
    }

    /**
     * Makes sure the cache folder the photos are copied to exists.
     */
    public void init() {
        ImagePicker.folder(activity.getCacheDir());
    }

    public void openPicker(int pickNumber) {
        picker.pickImage(pickNumber);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return picker.onActivityResult(requestCode, resultCode, data);
    }
}
