/*
 * Broadcast receiver that scans all networks the ConnectivityManager reports when it fires. If any
 * one of them reports connected, it asks the StartManager singleton to connect, unless that
 * manager already says it is connected.
 */
package com.telritix.metu.metu.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, not only the default one, so any live transport counts.
        Network[] networks = connectivityManager.getAllNetworks();

        StringBuilder sb = new StringBuilder();
        boolean connected = false;
        // 通过循环将网络信息逐个取出来
        for (Network network : networks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if(null != networkInfo) {
                // 获取ConnectivityManager对象对应的NetworkInfo对象
                // 如果为true，跳出循环；否则继续
                sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                // The flag holds the status of the last network checked; the break stops at the
                // first connected one, so after the loop it is true only if some network is
                // connected.
                connected = networkInfo.isConnected();
                if(connected) {
                    break;
                }
            }
        }
        if(connected) {
            StartManager startManager = StartManager.getInstance();
            // The isConnected check keeps a connection that is already up from being started
            // again.
            if(!startManager.isConnected()) {
                startManager.connect();
            }
        }
    }
}
