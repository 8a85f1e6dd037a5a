// Stand-in for the maker's user-behaviour analytics SDK (not available): its settings.
package com.vivavideo.mobile.xyuserbehavior;

public class UserBehaviorConfig {

    boolean debug;
    DynamicConfigProvider provider;

    public UserBehaviorConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public UserBehaviorConfig setProvider(DynamicConfigProvider provider) {
        this.provider = provider;
        return this;
    }

    /** Decides per event whether it is held back (cached) or dropped (intercepted). */
    public interface DynamicConfigProvider {

        boolean isCache(String event);

        boolean isIntercept(String event);
    }
}
