/*
 * Holds user records in one process-wide map keyed by id string; all three methods synchronize on
 * the class, so threads see each other's writes.
 */
package com.belrivex.dorvolio.common.user;

import java.util.HashMap;
import java.util.Map;

/**
 * Users already fetched, by their numeric id as a string.
 */
public class UserInfoCache {

    /**
     * Nothing here removes entries; putting an existing id replaces its record.
     */
    private static final Map<String, UserInfoBean> cache = new HashMap<>();

    public static synchronized void put(String id, UserInfoBean userInfo) {
        cache.put(id, userInfo);
    }

    public static synchronized boolean containsUserInfo(String id) {
        return cache.containsKey(id);
    }

    public static synchronized UserInfoBean getUserInfo(String id) {
        return cache.get(id);
    }
}
