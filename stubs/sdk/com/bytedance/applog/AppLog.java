// Stand-in for ByteDance AppLog (com.bytedance.applog, not served by the registry): analytics with
// no service here, so it only keeps the user id it is given.
package com.bytedance.applog;

public class AppLog {

    private static volatile String userUniqueId;

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }
}
