package com.ixnoria.live.up.socket.client.sdk.client.action;

import com.ixnoria.live.up.socket.client.sdk.client.ConnectionInfo;
import com.ixnoria.live.up.socket.core.iocore.interfaces.IPulseSendable;
import com.ixnoria.live.up.socket.core.iocore.interfaces.ISendable;
import com.ixnoria.live.up.socket.core.pojo.OriginalData;

/**
 * Callbacks of a ConnectionManager. The action strings are the ACTION_* constants of
 * ConnectionManager. Every Exception passed here is non-null. Calls come from the connection's own
 * threads, one at a time.
 */
public interface SocketActionListener {

    void onSocketIOThreadStart(String action);

    void onSocketIOThreadShutdown(String action, Exception e);

    /**
     * One call per frame read: the 15 header bytes and the body, without the 2 CRC bytes.
     */
    void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data);

    void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data);

    void onPulseSend(ConnectionInfo info, IPulseSendable data);

    void onSocketDisconnection(ConnectionInfo info, String action, Exception e);

    void onSocketConnectionSuccess(ConnectionInfo info, String action);

    void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e);
}
