/*
 * Describes a socket client that is generic over its outgoing message type. Callers set the
 * config, token callback, login listeners and receivers, then use connect, send and disConnect,
 * and isConnected reports the state.
 */
package com.belrivex.dorvolio.message.api;

import com.belrivex.service.message.ITokenCallback;
import com.belrivex.service.message.LoginStatusListener;
import com.belrivex.dorvolio.message.socket.SocketConfig;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;

public interface SocketApi<T> {
    void setTokenCallback(ITokenCallback callback);
    void addSocketListener(LoginStatusListener listener);
    void setConfig(SocketConfig config);

    void addReceiver(ReceiverProvider receiver);
    void removeReceiver(ReceiverProvider receiver);

    void send(T msg);

    void connect();
    void disConnect();

    boolean isConnected();
}
