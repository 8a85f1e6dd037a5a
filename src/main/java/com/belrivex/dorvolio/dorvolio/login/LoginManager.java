package com.belrivex.dorvolio.dorvolio.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belrivex.dorvolio.dorvolio.helper.AppConfigs;
import com.belrivex.dorvolio.dorvolio.utils.AppUtils;
import com.dynamicload.framework.util.AppContextHolder;

/**
 * Device facts the login screen reports. getThreeAppId names an installed app out of the
 * comma-separated package list the server config "threeApp" gives (login is not offered while
 * one is installed); with no such config it is empty.
 */
public class LoginManager {

    private static final String CONFIG_THREE_APP = "threeApp";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public String getThreeAppId() {
        String list = AppConfigs.getConfigValue(CONFIG_THREE_APP);
        if (TextUtils.isEmpty(list)) {
            return "";
        }
        Context context = AppContextHolder.getContext();
        for (String packageName : list.split(",")) {
            if (AppUtils.isAppInstalled(context, packageName.trim())) {
                return packageName.trim();
            }
        }
        return "";
    }

    /**
     * Name of the mobile network operator, or "" when there is none.
     */
    public String getNetworkOperator() {
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
