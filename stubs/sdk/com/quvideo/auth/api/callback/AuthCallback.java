// Stand-in for the maker's social sign-in SDK (not available): the result of one sign-in (the newer callback form).
package com.quvideo.auth.api.callback;

import android.os.Bundle;

public interface AuthCallback {

    /** Signed in; the bundle holds the provider's token under "accesstoken". */
    void onSuccess(int snsType, Bundle info);

    void onFailure(int snsType);

    void onError(int snsType, int errorCode, String message);
}
