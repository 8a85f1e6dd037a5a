/*
 * Reports events and the user's id to UserBehaviorManager. logEvent, onEvent, trackEvent and track
 * take the application context from AppContextHolder and end in onKVEvent. report and
 * updateUserInfo both end in refreshUserProperties.
 */
package com.belrivex.dorvolio.common.analytics;

import android.content.Context;

import com.belrivex.dorvolio.common.user.UserStore;
import com.dynamicload.framework.util.AppContextHolder;
import com.vivavideo.mobile.xyuserbehavior.UserBehaviorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics entry: every event, whatever the method name, goes to the behaviour SDK with
 * its parameters; the user properties follow the logged-in user.
 */
public class EventTracker {

    /**
     * Created eagerly with the class, so getInstance and getTracker return the same object on
     * every thread.
     */
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static EventTracker getTracker() {
        return INSTANCE;
    }

    public void onKVEvent(Context context, String event, Map<String, String> params) {
        // The map is copied, so changes the caller makes afterwards do not reach the SDK; a null
        // map is passed on as null.
        UserBehaviorManager.get().onKVEvent(context, event, params == null ? null : new HashMap<>(params));
    }

    public void logEvent(String event, Map<String, String> params) {
        onKVEvent(AppContextHolder.getContext(), event, params);
    }

    public void onEvent(String event, Map<String, String> params) {
        onKVEvent(AppContextHolder.getContext(), event, params);
    }

    public void trackEvent(String event, Map<String, String> params) {
        onKVEvent(AppContextHolder.getContext(), event, params);
    }

    public void track(String event, Map<String, String> params) {
        onKVEvent(AppContextHolder.getContext(), event, params);
    }

    public void report(Context context) {
        refreshUserProperties(context);
    }

    public void updateUserInfo(Context context) {
        refreshUserProperties(context);
    }

    public void refreshUserProperties(Context context) {
        long id = UserStore.getRegister(context).userInfo.id;
        // An id of 0 means no account is loaded, and the SDK id is then left unchanged; for id 52
        // the unique id set is "52".
        if (id != 0) {
            UserBehaviorManager.get().setUserUniqueID(context, String.valueOf(id));
        }
    }
}
