/*
 * Application entry point that runs third-party SDK setup only in the process named by pageName,
 * or when the process name cannot be found, while registering activity lifecycle callbacks in
 * every process. The callbacks object hands each newly created activity to IntentRouter.route, and
 * onTerminate calls destroyAgora on the SocketManager instance.
 */
package com.belrivex.dorvolio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.dynamicload.framework.util.AppContextHolder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belrivex.dorvolio.common.AppActivityManager;
import com.belrivex.dorvolio.common.util.IntentRouter;
import com.belrivex.dorvolio.dorvolio.AppInitializer;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

public class DorvolioApplication extends Application {

    public String pageName = "com.telritix.metu";

    @Override
    public void onCreate() {
        super.onCreate();

        // A secondary process such as "com.telritix.metu:remote" does not match and skips SDK
        // setup.
        if(pageName.equals(getCurrentProcessName())){ //每个进程都会重复执行初始化代码，添加限制
            initSdks();
        }

        // A separate check: a null name also runs initSdks. Below API 28 a null name comes back
        // when the ActivityManager or its process list is unavailable. An empty name, returned
        // when no pid matches, runs neither branch.
        if (getCurrentProcessName() == null){
            initSdks();
        }

        // Registered outside both checks, so every process routes its activities.
        registerActivityLifecycleCallbacks(callbacks);

    }

    private void initSdks(){
        AppContextHolder.setContext(this);

        AppInitializer.getInstance(getApplicationContext()).init();


        Fabric.with(this, new Crashlytics());


        FirebaseAnalytics.getInstance(this);

        AppActivityManager.getInstance().init(this);


        Branch.getAutoInstance(this);
    }

    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            IntentRouter.route(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {


        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * On API 28 and up it asks the platform directly; below that it scans the running processes
     * for this pid.
     */
    private String getCurrentProcessName() {
        if(Build.VERSION.SDK_INT>=28){
            return getProcessName();
        }

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if(am == null || am.getRunningAppProcesses()==null){
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated process environments, never on
        // production devices, so this cleanup does not run there.
        SocketManager.getInstance().destroyAgora();
    }
}
