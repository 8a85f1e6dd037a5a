// Stand-in for the maker's install-attribution SDK (not available): the app's attribution listener.
package com.quvideo.mobile.platform.mediasource;

import java.util.HashMap;

public interface MediaSourceListener {

    void onFinish(int finishType, MediaSourceItem item);

    void onData(MediaSourceData data);

    void onEvent(String event, HashMap<String, String> params);
}
