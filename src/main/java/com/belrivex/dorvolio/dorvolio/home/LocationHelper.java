/*
 * requestLocation is the only entry, and it returns silently without a location permission or a
 * LocationManager. Of the last-known fixes on enabled providers, the one with the latest time
 * wins: a network fix at time 1000 and a GPS fix at 2000 store the GPS one. Values are written
 * with String.valueOf, so a latitude of 12.5 is stored as "12.5".
 */
package com.belrivex.dorvolio.dorvolio.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.quvideo.vivashow.library.commonutils.PrefUtils;

/**
 * Finds where the device is and keeps it in prefs (LAT_KEY / LNG_KEY, decimal degrees as text)
 * for the requests that send it. It takes the newest last-known fix of any provider; with none it
 * asks the network or GPS provider for one update and stores that when it comes.
 */
public class LocationHelper {

    public static final String LAT_KEY = "location_lat";
    public static final String LNG_KEY = "location_lng";

    @SuppressLint("MissingPermission")
    public void requestLocation(Context context) {
        final Context appContext = context.getApplicationContext();
        // Either permission is enough to continue; the GPS fallback below needs the fine one.
        boolean fine = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // Passing true lists only enabled providers.
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                // A provider that refuses is skipped, and the rest are still checked.
                continue;
            }
            // Only a strictly later time replaces the current best, so with equal times the first
            // provider found stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            store(appContext, best);
            return;
        }
        // Network is preferred; GPS is used only when network is off and fine permission was
        // granted.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : fine && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            return;
        }
        try {
            // The update is delivered on the main looper. If no fix ever arrives nothing is
            // stored, and the prefs keep any earlier values.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    store(appContext, location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // The permission was withdrawn or the provider vanished meanwhile: nothing to store.
        }
    }

    /**
     * Both keys are overwritten together, so latitude and longitude always come from the same fix.
     */
    private static void store(Context context, Location location) {
        PrefUtils.putString(context, LAT_KEY, String.valueOf(location.getLatitude()));
        PrefUtils.putString(context, LNG_KEY, String.valueOf(location.getLongitude()));
    }
}
