/*
 * Reacts to connectivity broadcasts by checking whether any network is connected and, if so,
 * asking the shared SocketManager to reconnect when its socket is down. SocketManager.connect
 * drops any old session before it starts and authenticates a new one.
 */
package com.belrivex.dorvolio.dorvolio.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] allNetworks = connectivityManager.getAllNetworks();

        StringBuilder sb = new StringBuilder();
        boolean isConnect = false;
        // The loop stops at the first connected network, so isConnect ends true only when some
        // network reports connected; otherwise it keeps the last checked value, which is false.
        for (Network network : allNetworks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null) {
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                isConnect = networkInfo.isConnected();
                if (networkInfo.isConnected()){
                    break;
                }
            }
        }
        // A connected network with no socket session starts a new one.
        if (isConnect){
            SocketManager instance = SocketManager.getInstance();
            if (!instance.isSocketConnected()) {
                instance.connect();
            }
        }
    }
}
