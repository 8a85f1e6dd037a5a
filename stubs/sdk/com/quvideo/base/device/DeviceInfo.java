// Stand-in for the maker's base SDK (not available): the client id of this installation.
// It is a random id made once and kept in the app's private preferences.
package com.quvideo.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceInfo {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_CLIENT_ID = "client_id";

    private DeviceInfo() {
    }

    public static synchronized String getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }
}
