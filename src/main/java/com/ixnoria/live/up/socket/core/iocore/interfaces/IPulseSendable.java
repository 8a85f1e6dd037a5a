package com.ixnoria.live.up.socket.core.iocore.interfaces;

/**
 * A heartbeat frame. The connection reports it through onPulseSend instead of onSocketWriteResponse.
 */
public interface IPulseSendable extends ISendable {
}
