/*
 * Turns socket login-state callbacks into events on the default EventBus. Each listener method
 * writes a log line and posts a SocketResultCode with a fixed number, so screens can react without
 * holding the socket client. SocketServiceImp registers the one shared instance as the client's
 * listener.
 */
package com.belrivex.dorvolio.message.api;

import android.util.Log;

import com.belrivex.service.message.LoginStatusListener;
import com.belrivex.service.message.SocketResultCode;

import org.greenrobot.eventbus.EventBus;

public class ConnectionEventPublisher implements LoginStatusListener {
    private String TAG = "yang";
    private static ConnectionEventPublisher instance;

    /**
     * Creates the instance on the first call and returns that same object after that. The private
     * constructor leaves this as the only way to get one.
     */
    public static ConnectionEventPublisher getInstance() {
        if (instance==null) instance=new ConnectionEventPublisher();
        return instance;
    }

    private ConnectionEventPublisher() {
    }

    /**
     * The codes are 10001 for connected, 10003 for a failed connection, 10002 for a disconnection
     * and 10004 for kick-out.
     * Subscribers switch on these numbers, so both sides must change together.
     */
    @Override
    public void onLoginSuccess() {
        Log.i(TAG, "onSocketConnected: ");
        EventBus.getDefault().post(new SocketResultCode(10001));
    }

    @Override
    public void onLoginFailed() {
        Log.i(TAG, "onSocketConnectionFailed: ");

        EventBus.getDefault().post(new SocketResultCode(10003));
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "onSocketDisConnected: ");
        EventBus.getDefault().post(new SocketResultCode(10002));
    }

    @Override
    public void onKickOut() {
        Log.i(TAG, "onSocketStartReconnect: ");
        EventBus.getDefault().post(new SocketResultCode(10004));
    }
}
