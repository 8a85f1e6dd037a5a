/*
 * Keeps the provider list used for dispatch and drives the connection handshake. A built-in route
 * provider sends ConnectionEvent, AuthResMessage and PluseResMessage objects to internal
 * callbacks. A successful connection sends an AuthMessage built from the SocketConfig. A positive
 * auth reply stores the body encryption key and starts heartbeats, and each heartbeat reply is
 * passed to the pulse manager. setAuthInfo must be called before the connection succeeds, because
 * both the auth and pulse messages read authInfo.
 */
package com.belrivex.dorvolio.message.dispatch;

import com.ixnoria.live.up.socket.client.sdk.client.connection.ConnectionManager;
import com.belrivex.service.message.ITokenCallback;
import com.belrivex.service.message.LoginStatusListener;
import com.belrivex.service.message.ResultCallback;
import com.belrivex.dorvolio.common.util.Logger;
import com.belrivex.dorvolio.message.codec.ProviderRegistry;
import com.belrivex.dorvolio.message.codec.ReceiverProvider;
import com.belrivex.dorvolio.message.core.ServiceManager;
import com.belrivex.dorvolio.message.socket.SocketConfig;
import com.belrivex.dorvolio.message.pojo.AuthResMessage;
import com.belrivex.dorvolio.message.pojo.ConnectionEvent;
import com.belrivex.dorvolio.message.pojo.PluseResMessage;
import com.belrivex.dorvolio.message.protocol.AbsMessage;
import com.belrivex.dorvolio.message.protocol.AuthMessage;
import com.belrivex.dorvolio.message.protocol.PluseMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageRouter implements ProviderRegistry {
    /**
     * CopyOnWriteArrayList lets providers be added or removed while dispatch is iterating, and
     * each iteration sees the list as it was when the iteration began.
     */
    private List<ReceiverProvider> providers = new CopyOnWriteArrayList<>();
    private SocketConfig authInfo;
    private ConnectionManager client;

    public MessageRouter(ConnectionManager client) {
        this.client = client;
        // Field initializers run before this constructor body, so the three callback fields that
        // RouteProvider registers are already set.
        providers.add(new RouteProvider());
    }

    public void setAuthInfo(SocketConfig authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public void addProvider(ReceiverProvider provider) {
        // New providers are inserted at index 0, so the most recently added one is consulted
        // first, ahead of the route provider.
        providers.add(0, provider);
    }

    @Override
    public void removeProvider(ReceiverProvider provider) {
        providers.remove(provider);
    }

    @Override
    public List<ReceiverProvider> getProviders() {
        // The live list is returned rather than a copy, so changes made through it affect
        // dispatch.
        return providers;
    }

    /**
     * Get-or-create: if clazz has no list yet, an empty one is inserted first, so callers can add
     * to the result directly.
     */
    public List<ResultCallback> receiversFor(Map<Class, List<ResultCallback>> map, Class clazz) {
        List<ResultCallback> receivers = map.get(clazz);

        if (receivers == null) {
            receivers = new ArrayList<>();
            map.put(clazz, receivers);
        }
        return receivers;
    }

    private ResultCallback<ConnectionEvent> connectionHandler = new ResultCallback<ConnectionEvent>() {

        @Override
        public void onResult(ConnectionEvent event) {
            handleConnectionEvent(event);
        }

        public void handleConnectionEvent(ConnectionEvent event) {
            // The service may be absent, so each branch checks for null before notifying it.
            LoginStatusListener loginStatus = ServiceManager.getService(LoginStatusListener.class);
            // Any other action string matches no case and has no effect.
            switch (event.getAction()) {
                case "action_connection_success":
                    // Login success is reported when the connection succeeds, before any auth
                    // reply arrives.
                    if (loginStatus != null) loginStatus.onLoginSuccess();
                    // authInfo must already be set through setAuthInfo; its appId, userId, token
                    // and appKey make up the auth request.
                    AuthMessage authMessage = new AuthMessage(authInfo.getAppId(),
                        authInfo.getUserId(), authInfo.getToken(), authInfo.getAppKey());
                    client.send(authMessage);
                    Logger.logWithTag("parseObject", "auth message sent");
                    break;
                case "action_connection_failed":
                    Logger.logWithTag("OkSocket", "conection fail");
                    if (loginStatus != null) loginStatus.onLoginFailed();
                    break;
                case "action_disconnection":
                    Logger.logWithTag("OkSocket", "disconnection");
                    if (loginStatus != null) loginStatus.onLogout();
                    break;
            }
        }
    };

    private ResultCallback<AuthResMessage> authResponseHandler = new ResultCallback<AuthResMessage>() {
        @Override
        public void onResult(AuthResMessage resMessage) {
            handleAuthResponse(resMessage);
        }

        public void handleAuthResponse(AuthResMessage resMessage) {
            if (resMessage.isAuthed()) {
                // Stores the key that MessageParser uses to decrypt later bodies, so it takes
                // effect only for frames parsed after this point.
                AbsMessage.sEncryKey = resMessage.getEncryKey();
                // The pulse message is built once from authInfo and installed before pulse starts
                // sending it.
                client.getPulseManager().setPulseSendable(new PluseMessage(authInfo.getAppId(), authInfo.getUserId(),
                    authInfo.getAppKey()));
                client.getPulseManager().pulse();
                ITokenCallback authCallBack =
                    ServiceManager.getService(ITokenCallback.class);
                if (authCallBack!=null){
                    authCallBack.onSuccess(authInfo.getToken());
                }
            } else {
                ITokenCallback authCallBack =
                    ServiceManager.getService(ITokenCallback.class);
                if (authCallBack != null) {
                    // Only codes 2 and 5 reach a callback; any other failure code is ignored.
                    if (resMessage.getCode()==2){
                        Logger.logWithTag("parseObject", " token invalid");
                        authCallBack.onTokenIncorrect();
                    } else if (resMessage.getCode() == 5) {
                        Logger.logWithTag("parseObject", " token invalid");
                        authCallBack.onTokenInvalid();
                    }
                } else {
                    Logger.logWithTag("parseObject", "callback null");
                }
            }
        }
    };

    private ResultCallback<PluseResMessage> pulseResponseHandler = new ResultCallback<PluseResMessage>() {
        @Override
        public void onResult(PluseResMessage resMessage) {
            handlePulseResponse(resMessage);
        }

        public void handlePulseResponse(PluseResMessage resMessage) {
            // The reply's contents are not read; its arrival alone is reported to the pulse
            // manager through feed.
            client.getPulseManager().feed();
        }
    };

    private class RouteProvider implements ReceiverProvider {
        /**
         * Maps an exact class to its callbacks; the map is filled in the constructor below.
         */
        Map<Class, List<ResultCallback>> receiversByType;

        public RouteProvider() {
            receiversByType = new HashMap<>();

            receiversFor(receiversByType, ConnectionEvent.class).add(connectionHandler);
            receiversFor(receiversByType, AuthResMessage.class).add(authResponseHandler);
            receiversFor(receiversByType, PluseResMessage.class).add(pulseResponseHandler);
        }

        @Override
        public List<ResultCallback> getReceivers(Class type) {
            // Returns null for a class with no callbacks, which DispatchHandler logs and skips.
            return receiversByType.get(type);
        }

        @Override
        public boolean valid() {
            // Always true, so dispatch never skips this provider.
            return true;
        }
    }

}
