// Stand-in for the maker's remote config SDK (not available). There is no remote config service here:
// the values are the defaults read from the XML resource given to setDefaults (the
// <defaultsMap><entry><key/><value/></entry></defaultsMap> format), and a fetch finishes unsuccessfully.
package com.vivalab.remote.config;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class RemoteConfig {

    /** Release values. */
    public static final int MODE_RELEASE = 0;

    private static final String TAG = "RemoteConfig";
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private Application application;

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app, int configMode) {
        application = app;
    }

    /** Reads the default values from an XML resource. */
    public synchronized void setDefaults(int xmlResId) {
        if (application == null) {
            Log.w(TAG, "setDefaults before init");
            return;
        }
        XmlResourceParser parser = application.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key.trim(), value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(TAG, "cannot read defaults", e);
        } finally {
            parser.close();
        }
    }

    /** The listener hears that the fetch has finished: with no remote service it always fails, leaving the defaults. */
    public void setListener(final RemoteConfigListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFetchComplete(false);
            }
        });
    }

    /** The value for the key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
