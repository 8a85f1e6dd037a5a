package com.telritix.service.app;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 *
 * Service interface for providing application information
 */
public interface IAppInfoService extends IProvider {
    
    /**
     * Get the app version name
     * @return version name string
     */
    String getVersionName();
    
    /**
     * Get the app build channel
     * @return channel string
     */
    String getChannel();
    
    /**
     * Get device identifier
     * @return device id string
     */
    String getDeviceId();
    
    /**
     * Get operating system version
     * @return OS version string
     */
    String getOsVersion();
    
    /**
     * Get device brand
     * @return device brand string
     */
    String getBrand();
    
    /**
     * Get device model
     * @return device model string
     */
    String getModel();
    
    /**
     * Get network type
     * @return network type string
     */
    String getNetworkType();
    
    /**
     * Get current language
     * @return language code string
     */
    String getLanguage();
    
    /**
     * Get current timezone ID
     * @return timezone ID string
     */
    String getTimezone();
    
    /**
     * Get current screen size
     * @return screen size string
     */
    String getScreenSize();
    
    /**
     * Check if app is in debug mode
     * @return true if debug mode, false otherwise
     */
    boolean isDebugMode();
    
    /**
     * Get app package name
     * @return package name string
     */
    String getPackageName();
    
    /**
     * Get user agent string
     * @return user agent string
     */
    String getUserAgent();
    
    /**
     * Get app build number
     * @return build number string
     */
    String getBuildNumber();
    
    /**
     * Get app ID
     * @return app ID string
     */
    String getAppId();
    
    /**
     * Get app key
     * @return app key string
     */
    String getAppKey();
    
    /**
     * Get app secret
     * @return app secret string
     */
    String getAppSecret();
    
    /**
     * Set environment
     * @param environment environment code
     */
    void setEnvironment(int environment);
}
