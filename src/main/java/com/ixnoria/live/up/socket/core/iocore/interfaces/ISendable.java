package com.ixnoria.live.up.socket.core.iocore.interfaces;

/**
 * Something the connection can write: parse returns the whole frame, header and tail included.
 */
public interface ISendable {
    byte[] parse();
}
