// Stand-in for the maker's social sign-in SDK (not available): the result of one sign-in.
package com.quvideo.auth.api.callback;

import android.os.Bundle;

public interface AuthListener {

    /** Signed in; the bundle holds the provider's token under "accesstoken". */
    void onSuccess(int snsType, Bundle info);

    void onCancel(int snsType);

    void onError(int snsType, int errorCode, String message);
}
