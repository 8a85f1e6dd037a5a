// Stand-in for the maker's object-storage upload SDK (not available): one of its start-up entry points.
// It keeps the SDK event listener; uploads go through OssUploadClient.
package com.quvideo.mobile.component.oss;

import android.content.Context;

import com.quvideo.mobile.component.oss.listener.OssEventListener;

public final class OssManager {

    private OssManager() {
    }

    public static void init(Context context, OssEventListener listener) {
        OssUploadClient.setEventListener(listener);
    }
}
