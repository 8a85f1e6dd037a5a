// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served by the registry): the callback of
// RongIMClient.sendMessage.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
