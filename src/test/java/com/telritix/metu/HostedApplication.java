package com.telritix.metu;

import static org.robolectric.Shadows.shadowOf;

import com.belrivex.dorvolio.DorvolioApplication;

/**
 * The app's Application as a device would start it: a device gives every app a folder for native
 * libraries before onCreate, which Robolectric leaves empty. This host has no Play services, so
 * binding to their advertising-id service fails as it does on a device without them (Robolectric
 * would bind it to a null binder).
 */
public class HostedApplication extends DorvolioApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getPath();
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
