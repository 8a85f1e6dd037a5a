// Stand-in for the maker's user-behaviour analytics SDK (not available). Nothing is sent anywhere:
// events are kept in memory (the most recent ones) and written to the log when debug is on.
package com.vivavideo.mobile.xyuserbehavior;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UserBehaviorManager {

    private static final String TAG = "UserBehavior";
    private static final int MAX_EVENTS = 200;
    private static final UserBehaviorManager INSTANCE = new UserBehaviorManager();

    private UserBehaviorConfig config = new UserBehaviorConfig();
    private String userUniqueId;
    private final List<String> events = new ArrayList<>();

    private UserBehaviorManager() {
    }

    public static UserBehaviorManager get() {
        return INSTANCE;
    }

    public synchronized void init(Application application, UserBehaviorConfig behaviorConfig) {
        if (behaviorConfig != null) {
            config = behaviorConfig;
        }
    }

    public synchronized void setUserUniqueID(Context context, String id) {
        userUniqueId = id;
    }

    public synchronized void onKVEvent(Context context, String event, HashMap<String, String> params) {
        UserBehaviorConfig.DynamicConfigProvider provider = config.provider;
        if (provider != null && provider.isIntercept(event)) {
            return;
        }
        String record = event + (params == null ? "{}" : params.toString()) + " user=" + userUniqueId;
        if (events.size() >= MAX_EVENTS) {
            events.remove(0);
        }
        events.add(record);
        if (config.debug) {
            Log.d(TAG, record);
        }
    }
}
