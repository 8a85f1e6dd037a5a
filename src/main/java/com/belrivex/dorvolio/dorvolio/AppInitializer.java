/*
 * Runs the app's one-time startup through a lazily created singleton that keeps the first Context
 * it is given. init() runs these steps in a fixed order: MMKV storage, the service-locator
 * services, SocketManager setup, user-behavior tracking, Firebase and the Fresco image pipeline.
 * Last, it sets the shared IS_MAIN_PROCESS flag from the current process name. reset() repeats
 * only the network, Agora, tracking, Firebase and IRongIMService steps, and leaves storage, the
 * database and socket services, the device id and Fresco as they were.
 */
package com.belrivex.dorvolio.dorvolio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dynamicload.framework.app.BaseApplication;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quvideo.mobile.platform.mediasource.MediaSourceData;
import com.quvideo.mobile.platform.mediasource.MediaSourceItem;
import com.quvideo.mobile.platform.mediasource.MediaSourceListener;
import com.quvideo.mobile.platform.mediasource.MediaSourceManager;
import com.quvideo.vivashow.library.commonutils.AppConfig;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.service.db.DBService;
import com.belrivex.service.locator.ServiceLocator;
import com.belrivex.service.message.ISocketService;
import com.belrivex.service.rongim.IRongIMService;
import com.belrivex.dorvolio.common.user.UserStore;
import com.belrivex.dorvolio.dorvolio.start.SocketManager;
import com.tencent.mmkv.MMKV;
import com.vivalab.remote.config.RemoteConfig;
import com.vivalab.remote.config.RemoteConfigListener;
import com.vivavideo.mobile.xyuserbehavior.UserBehaviorConfig;
import com.vivavideo.mobile.xyuserbehavior.UserBehaviorManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AppInitializer {
    /**
     * Only a process whose name equals this string sets IS_MAIN_PROCESS in init().
     */
    public static final String PACKAGE_SOCIAL = "com.telritix.metu";
    public static final String PACKAGE_DORVOLIO = "com.entertainment.Dorvolio";


    @SuppressLint("StaticFieldLeak")
    private static AppInitializer INSTANCE;
    private Context mContext;
    /**
     * Becomes true only after init() runs in the process named exactly PACKAGE_SOCIAL. Secondary
     * processes such as "com.telritix.metu:remote" stay false.
     */
    public  static boolean IS_MAIN_PROCESS = false;

    private AppInitializer(Context context) {
        mContext = context;
    }

    /**
     * Double-checked creation means only the first call builds the instance, so the Context passed
     * then is kept and any Context passed later is ignored. initFirebase casts it to Application,
     * so that first Context must be an Application for the cast to succeed.
     */
    public static AppInitializer getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppInitializer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppInitializer(context);
                }
            }
        }
        return INSTANCE;
    }

    public void init() {
        // MMKV requires initialize() before any of its stores are opened, so it runs ahead of
        // every other step.
        MMKV.initialize(mContext);

        ServiceLocator.getService(IRongIMService.class).init(mContext);
        ServiceLocator.getService(DBService.class).init(mContext);
        ServiceLocator.getService(ISocketService.class).init(mContext);

        // saveDeviceId runs before initUserBehavior, whose cache rule checks the device_id
        // preference.
        SocketManager.getInstance().saveDeviceId();
        SocketManager.getInstance().initNetwork();
        SocketManager.getInstance().initAgora();
        initUserBehavior();
        initFirebase();
        initFresco();

        // The process check runs after every other step, so code reached from the steps above
        // still sees IS_MAIN_PROCESS as false. A null or empty name fails equals and leaves the
        // flag false.
        String currPrcessName = getCurrentProcessName();
        if(PACKAGE_SOCIAL.equals(currPrcessName)){
            IS_MAIN_PROCESS = true;
        }
    }

    /**
     * On API 28 and later the name comes straight from Application.getProcessName(). Earlier
     * versions scan the running app processes for the entry whose pid matches this process. The
     * result is null when the ActivityManager or its process list is null, and an empty string
     * when no entry matches.
     */
    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                    if (process.pid == android.os.Process.myPid()) {
                        return process.processName;
                    }
                }
            } else {
                return null;
            }
        }
        return "";
    }

    public void reset() {
        SocketManager.getInstance().initNetwork();
        SocketManager.getInstance().initAgora();
        initUserBehavior();
        initFirebase();
        ServiceLocator.getService(IRongIMService.class).clear();
        ServiceLocator.getService(IRongIMService.class).init(mContext);
    }

    private void initFresco() {
        Set<RequestListener> listeners = new HashSet<>();
        listeners.add(new RequestLoggingListener());


        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        // Clears Fresco's in-memory caches only when the trim type's suggested ratio equals that
        // of one of three types: near the Dalvik heap limit, or low system memory with the app in
        // background or foreground. Matching is by ratio, so any type that shares one of those
        // ratios clears the caches too. The disk cache is left alone.
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio ||
                    MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio ||
                    MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                ) {
                    ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
                }
            }
        });




        // 20 × ByteConstants.MB is 20 × 1,048,576 = 20,971,520 bytes. The same cap is used for
        // normal, low and very low disk space, so the cache does not shrink when storage runs low.
        int MAX_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
        // Files go under the app cache directory's caches subfolder, in a directory named by the
        // app_name string resource.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig
                .newBuilder(mContext)
                .setBaseDirectoryPath(new File(mContext.getCacheDir() + "/caches"))
                .setBaseDirectoryName(mContext.getString(R.string.app_name))
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace((MAX_DISK_CACHE_SIZE))
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();



        // Downsampling and network resize/rotate shrink decoded images. RGB_565 stores 2 bytes per
        // pixel instead of ARGB_8888's 4, but keeps no alpha. The logging listener, disk cache
        // config and trim registry built above are attached here.
        ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(mContext)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .experiment().setWebpSupportEnabled(true)
                .setRequestListeners(listeners)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .build();



        Fresco.initialize(mContext, pipelineConfig);
    }

    /**
     * Does nothing unless Google Play services reports SUCCESS, so on other results neither
     * Firebase nor RemoteConfig is set up.
     */
    private void initFirebase() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            FirebaseApp.initializeApp(mContext);
            // Defaults come from R.xml.remote_config_defaults, and the listener only logs whether
            // the fetch succeeded.
            RemoteConfig.getInstance().init((Application) mContext, AppConfig.REMOTE_CONFIG_MODE);
            RemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
            RemoteConfig.getInstance().setListener(new RemoteConfigListener() {
                @Override
                public void onFetchComplete(boolean b) {
                    Log.i("devtrace", "firebse:"+b);
                }
            });

            // Requests the instance ID with an empty completion listener. Any exception thrown
            // here is caught and dropped, so the rest of startup continues.
            try {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            }
                        });
            } catch (Exception e) {

            }

        }
    }

    /**
     * Starts MediaSourceManager with false as its second argument and a listener whose three
     * callbacks ignore their data, then calls report() right after init.
     */
    private void initMediaSource() {
        MediaSourceManager.init(mContext, false, new MediaSourceListener() {
            @Override
            public void onFinish(int finishType, MediaSourceItem mediaSourceData) {
            }

            @Override
            public void onData(MediaSourceData mediaSourceData) {

            }

            @Override
            public void onEvent(String event, HashMap<String, String> paramMap) {
            }
        });

        MediaSourceManager.report();
    }


    public boolean isNotLoggedIn() {
        return !UserStore.isLoggedIn(mContext);
    }


    /**
     * 初始化用户行为库
     */
    private void initUserBehavior() {

        // Uses BaseApplication's context, cast to Application, rather than mContext. isCache
        // returns true for every event while the device_id preference has no value, and
        // isIntercept returns false, so no event is intercepted.
        UserBehaviorManager.get().init((Application) BaseApplication.getContext().getApplicationContext(), new UserBehaviorConfig()
        .setDebug(false)
        .setProvider(new UserBehaviorConfig.DynamicConfigProvider() {
            @Override
            public boolean isCache(String strEvent) {
                return PrefUtils.getString(BaseApplication.getContext(),"device_id",null) == null;
            }

            @Override
            public boolean isIntercept(String strEvent) {
                return false;
            }
        }));
    }



}
