/*
 * Runs the app's socket service on the shared SocketClient. init creates the MessageDispatcher,
 * and initThenAuthSocket builds a SocketConfig from stored login data and app info, connects, and
 * attaches the dispatcher, token callback and connection publisher. init must run before
 * initThenAuthSocket, or a null provider is added. disConnect and reConnect pass straight to the
 * client.
 */
package com.belrivex.dorvolio.message.api;

import android.content.Context;

import com.dynamicload.framework.context.AppContextHolder;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.message.ISocketService;
import com.belrivex.service.message.ITokenCallback;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.belrivex.dorvolio.message.socket.SocketConfig;

import java.io.Serializable;

public class SocketServiceImp implements ISocketService, Serializable {
    private MessageDispatcher provider;

    @Override
    public void init(Context context) {
        provider = new MessageDispatcher();
    }

    @Override
    public void initThenAuthSocket() {
        String appId=ServiceLocator.getService(IAppInfoService.class).getAppId();
        // Token and userId come from the stored RegisterBean, which is read once for each value.
        String token= UserStore.getRegister(AppContextHolder.getContext()).token;
        String userId= UserStore.getRegister(AppContextHolder.getContext()).userInfo.userId;

        IAppInfoService appInfoService=ServiceLocator.getService(IAppInfoService.class);
        // isQA picks the QA or production host, and the port is fixed at 8888 for both.
        String socketHost=appInfoService.isQA()? appInfoService.getSocketIpQa() : appInfoService.getSocketIpPro();
         SocketConfig config=  new SocketConfig.SocketConfigBuilder(socketHost,8888)
                .setAppId(appId)
                .setToken(token)
                .setUserId(userId)

                .setAppKey(AppConfig.APP_KEY)
                .build();


        if (config==null) return;
        SocketClient.getInstance().setConfig(config);
        SocketClient.getInstance().connect();
        SocketClient.getInstance().addReceiver(provider);

        ITokenCallback service = ServiceLocator.getService(ITokenCallback.class);

        SocketClient.getInstance().setTokenCallback(service);

        SocketClient.getInstance().addSocketListener(ConnectionEventPublisher.getInstance());
    }

    @Override
    public void disConnect() {
        SocketClient.getInstance().disConnect();
    }

    @Override
    public void reConnect() {
        // Calls connect again without setting a new config, so it reuses whatever config
        // initThenAuthSocket last set on the shared client.
        SocketClient.getInstance().connect();
    }


}
