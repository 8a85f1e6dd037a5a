/*
 * Process-wide singleton that sets up the app's networking. It rebuilds the Retrofit client with
 * the signing interceptor and an error listener, starts or stops the Agora service, and drives the
 * socket session through ISocketService. NetWorkStateReceiver calls connect when connectivity
 * returns, and the error listener logs the user out on the main thread. saveDeviceId should run
 * before initNetwork, because initNetwork reads the stored device id and sends an empty one if
 * none was saved.
 */
package com.belrivex.dorvolio.dorvolio.start;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dynamicload.framework.context.AppContextHolder;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.quvideo.base.device.DeviceInfo;
import com.belrivex.service.agora.IArgoraService;
import com.belrivex.service.app.IAppInfoService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.message.ISocketService;
import com.belrivex.service.rongim.RongImConfig;
import com.belrivex.dorvolio.common.user.AppConfig;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.ActivityLauncher;
import com.belrivex.dorvolio.message.socket.SocketClient;
import com.vivalab.vivalite.retrofit.RetrofitCache;
import com.vivalab.vivalite.retrofit.RetrofitClient;
import com.vivalab.vivalite.retrofit.RetrofitEvents;
import com.vivalab.vivalite.retrofit.request.RetrofitRequestBuilder;

public class SocketManager {
    /**
     * Double-checked locking: the volatile instance field makes a fully built object visible to
     * other threads, and the lock ensures only one is created.
     */
    public static SocketManager getInstance(){
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public void initThenAuthSocket() {
        // Does nothing when no ISocketService is registered.
        ISocketService service = ServiceLocator.getService(ISocketService.class);
        if (service != null){
            service.initThenAuthSocket();
        }
    }

    private void disConnect() {
        ServiceLocator.getService(ISocketService.class).disConnect();
    }

    public void initAgora() {
        //声网
        String agoraAppId = null;
        // QA builds use the QA app id, and all other builds use the production one.
        if (AppConfig.isQA()){
            agoraAppId = ServiceLocator.getService(IAppInfoService.class).getAgoraAppidQa();
        }else {
            agoraAppId = ServiceLocator.getService(IAppInfoService.class).getAgoraAppidPro();
        }
        IArgoraService argoraService = ServiceLocator.getService(IArgoraService.class);

        argoraService.init(AppContextHolder.getContext(), agoraAppId);
    }

    public void destroyAgora() {
        IArgoraService argoraService = ServiceLocator.getService(IArgoraService.class);
        argoraService.destroy();
    }

    private void resetNetwork(){
        RetrofitClient.reset();
        RetrofitCache.clear();
    }

    public void initNetwork() {
        // The old client and cache are cleared first so the new settings replace any earlier ones.
        resetNetwork();
        // The release server flag is the inverse of the QA setting, which matches the choice made
        // in initAgora.
        boolean releaseServer = !AppConfig.isQA();
        IAppInfoService service = ServiceLocator.getService(IAppInfoService.class);
        RetrofitRequestBuilder builder = RetrofitClient.newBuilder()
                .setReleaseServer(releaseServer)
                .setDebug(false)
                .setErrorListener(errorCallback)
                .setLanguage("en")
                .setLocaleLanguage("hi")

                .setClientId(DeviceInfo.getClientId(AppContextHolder.getContext()))
                .setDeviceId(String.valueOf(PrefUtils.getString(AppContextHolder.getContext(), "device_id", "")))
                .setHttpIpQa(service.getHttpIpQa())                           //测试服务器地址
                .setHttpIpPro(service.getHttpIpPro())      //正式服务器地址
                .setAppVersion(getVersion());

        RetrofitRequestBuilder.getDefault().addInterceptor(new RpcSignInterceptor());
        RetrofitClient.init(builder);
    }

    RetrofitEvents.Listener errorCallback = new RetrofitEvents.Listener() {
        /**
         * 回调错误消息
         * @param error_code 错误码
         * @param error_msg 错误信息
         */
        @Override
        public void onError(int error_code, String error_msg) {
            // Only these two error codes trigger a logout. The work is posted to the main-looper
            // handler so that the logout and the activity launch run on the main thread.
            if (error_code == 30010205 || error_code == 30010204) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //retrofit response error
                        SocketManager.this.logout();
                        ActivityLauncher.logoutToLogin(AppContextHolder.getContext());
                    }
                });

            }
        }

        @Override
        public void onMessage(String msg) {

        }
    };
    /**
     * Returns the installed versionName, or "1" if the package lookup fails.
     */
    private String getVersion() {
        try {
            PackageInfo info = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1";
        }
    }
    //socket相关
    boolean isSocketConnected(){
        return SocketClient.getInstance().isConnected();
    }

    /**
     * Tears down any existing session before starting and authenticating a new one, so each call
     * restarts the session from a disconnected state.
     */
    void connect() {
        Log.d("OkSocket", "connect-----------------------------");
        SocketManager.getInstance().disConnect();
        SocketManager.getInstance().initThenAuthSocket();
    }

    public void saveDeviceId() {
        String phoneId = "";
        try {
            phoneId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty id, the text "null" or one fixed rejected value is not saved, so any id stored
        // earlier is kept.
        if (!TextUtils.isEmpty(phoneId) && !"null".equals(phoneId)
                && !"9774d56d682e549c".equals(phoneId)) {
            PrefUtils.putString(AppContextHolder.getContext(), "device_id", phoneId);
        }

    }

    /**
     * Ends the socket session, blanks the stored chat token and clears the registration data.
     */
    public void logout() {

        ServiceLocator.getService(ISocketService.class).disConnect();
        PrefUtils.putString(AppContextHolder.getContext(), RongImConfig.tokenKey, "");
        UserStore.clearRegister(AppContextHolder.getContext());
    }

    private static volatile SocketManager instance;
    /**
     * handler is declared after errorCallback, but it is only read when onError runs, and by then
     * field initialisation has finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SocketManager() {
    }

}
