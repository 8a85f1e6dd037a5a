/*
 * getGoogleAdId chooses between a live query and the stored value, and it only reads that
 * preference, never writes it. queryService binds to the service and waits on a one-slot queue
 * that the connection callback fills. It then makes a single raw binder transaction with the
 * interface token and unbinds in finally. Any failure along the way becomes null, which sends the
 * caller to the stored value.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import com.belrivex.dorvolio.common.config.PreferenceKeys;
import com.quvideo.vivashow.library.commonutils.PrefUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from the Google Play services advertising-id service. Where
 * that service is not there (or does not answer in time) it returns the id stored earlier under
 * PreferenceKeys.googleAdIdKey, or "" when none was ever stored. It blocks while it asks, so it
 * must not be called on the main thread.
 */
public class GoogleAdIdHelper {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction code sent to the bound service to ask for the id.
     */
    private static final int TRANSACTION_GET_ID = 1;
    private static final long TIMEOUT_SECONDS = 5;

    public static String getGoogleAdId(Context context) {
        String id = null;
        // ServiceConnection callbacks arrive on the main thread, so blocking there would always
        // time out; on the main thread the query is skipped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            id = queryService(context.getApplicationContext());
        }
        // A null or empty answer both fall back to the stored preference.
        if (TextUtils.isEmpty(id)) {
            return PrefUtils.getString(context, PreferenceKeys.googleAdIdKey, "");
        }
        return id;
    }

    private static String queryService(Context context) {
        // With capacity 1, offer never blocks the callback; a second connect is simply dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            // A refused bind (false) and a SecurityException both end with null before any unbind
            // is needed.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            return null;
        }
        if (!bound) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Waits at most 5 seconds; null here means the service never connected.
            IBinder binder = binders.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            // readException rethrows an error the service reported; the catch below turns it into
            // null.
            reply.readException();
            return reply.readString();
        } catch (Exception e) {
            return null;
        } finally {
            data.recycle();
            reply.recycle();
            // Unbinding in finally runs on every path after a successful bind, including the
            // timeout.
            context.unbindService(connection);
        }
    }
}
