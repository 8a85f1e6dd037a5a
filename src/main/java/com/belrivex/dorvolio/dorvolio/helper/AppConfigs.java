/*
 * Reads string switches from a remote configuration list kept in preferences, and maps two of them
 * to a pay channel id.
 */
package com.belrivex.dorvolio.dorvolio.helper;

import com.dynamicload.framework.context.AppContextHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quvideo.vivashow.library.commonutils.PrefUtils;
import com.belrivex.dorvolio.dorvolio.purchase.data.ConfigBean;

import java.util.List;

public class AppConfigs {
    /**
     * Parsed once from the AppConfig preference and kept for the process. It stays null while
     * parsing yields nothing, so the next lookup parses again.
     */
    public static List<ConfigBean<String>> configs;

    // pay channel id picked by the remote config switches
    public static int getPayChannel() {
        // shareitpay_switch wins when both are "1". For example, shareit off and dockpay "1" gives
        // 4, and every other case gives 6.
        if ("1".equals(getConfigValue("shareitpay_switch"))) {
            return 6;
        } else if ("1".equals(getConfigValue("dockpay_switch"))) {
            return 4;
        } else {
            return 6;
        }
    }

    public static String getConfigValue(String key) {
        if (configs == null) {
            String data = PrefUtils.getString(AppContextHolder.getContext(), "AppConfig", "");
            Gson gson = new Gson();
            configs = gson.fromJson(data, new TypeToken<List<ConfigBean<String>>>() {
            }.getType());
            if (configs == null) {
                return "";
            }
            // Linear scan: the first entry with a matching key wins, and a missing key falls
            // through to the empty string.
            for (int i = 0; i < configs.size(); i++) {
                if (configs.get(i).getKey().equals(key)) {
                    return configs.get(i).getValue();
                }
            }
        } else {
            for (int i = 0; i < configs.size(); i++) {
                if (configs.get(i).getKey().equals(key)) {
                    return configs.get(i).getValue();
                }
            }
        }
        return "";
    }
}
