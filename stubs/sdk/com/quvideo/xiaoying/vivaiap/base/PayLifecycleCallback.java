// Stand-in for the maker's in-app payment SDK (not available): told when a payment starts and when it ends.
package com.quvideo.xiaoying.vivaiap.base;

public interface PayLifecycleCallback {

    void onStart();

    void onEnd();
}
