package com.telritix.metu;

import com.belrivex.dorvolio.DorvolioApplication;

/**
 * The app's Application as a device would start it: a device gives every app a folder for native
 * libraries before onCreate, which Robolectric leaves empty.
 */
public class HostedApplication extends DorvolioApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        super.onCreate();
    }
}
