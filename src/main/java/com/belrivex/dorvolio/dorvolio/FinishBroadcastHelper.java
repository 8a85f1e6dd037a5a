/*
 * Sends and receives two in-process finish signals through LocalBroadcastManager: one action asks
 * registered screens to finish themselves, and the other is meant for login screens. An Activity
 * registers a receiver for one action with the matching register method and later removes it with
 * unregisterFinishReceiver. Send methods reach only receivers registered within this app process.
 */
package com.belrivex.dorvolio.dorvolio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FinishBroadcastHelper {

    public static final String ACTION_FINISH_SELF = "intent.action.finish.activity.self";
    public static final String ACTION_FINISH_LOGIN = "intent.action.finish.login.activity";

    public static void sendFinishSelfBroadcast(Context context){
        Intent intent = new Intent(ACTION_FINISH_SELF);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null receiver is skipped without registering anything.
     */
    public static void registerFinishSelfReceiver(Activity activity, BroadcastReceiver receiver){
        if(receiver != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FINISH_SELF);
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        }
    }


    public static void sendFinishLoginBroadcast(Context context){
        Intent intent = new Intent(ACTION_FINISH_LOGIN);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerFinishLoginReceiver(Activity activity, BroadcastReceiver receiver){
        if(receiver != null){
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FINISH_LOGIN);
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        }
    }

    /**
     * Removes the receiver from every action it was registered for. If either argument is null,
     * the call does nothing.
     */
    public static void unregisterFinishReceiver(Activity activity, BroadcastReceiver receiver){
        if(receiver != null && activity != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

}
