// Stand-in for the maker's common utilities SDK (not available): app-wide configuration constants.
package com.quvideo.vivashow.library.commonutils;

import com.vivalab.remote.config.RemoteConfig;

public final class AppConfig {

    /** The remote config mode of this build: release values (see RemoteConfig.MODE_RELEASE). */
    public static final int REMOTE_CONFIG_MODE = RemoteConfig.MODE_RELEASE;

    private AppConfig() {
    }
}
