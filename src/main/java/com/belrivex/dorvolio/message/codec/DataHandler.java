/*
 * Base for decoders of raw socket data: subclasses decode each frame and pass the result to the
 * MessageHandler given at construction.
 */
package com.belrivex.dorvolio.message.codec;

import com.ixnoria.live.up.socket.core.pojo.OriginalData;
import com.belrivex.dorvolio.message.dispatch.MessageHandler;

public abstract class DataHandler<T extends OriginalData> {
    protected MessageHandler handler;

    public DataHandler(MessageHandler handler) {
        this.handler = handler;
    }

    protected abstract void decode(T data);
}
