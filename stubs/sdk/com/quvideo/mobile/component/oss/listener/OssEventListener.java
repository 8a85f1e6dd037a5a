// Stand-in for the maker's object-storage upload SDK (not available): listener for the SDK's own events.
package com.quvideo.mobile.component.oss.listener;

import java.util.HashMap;

public interface OssEventListener {

    void onEvent(String event, HashMap<String, String> params);
}
