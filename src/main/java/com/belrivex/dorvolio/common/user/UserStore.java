/*
 * Keeps the login result and the account detail as Gson JSON strings in a private preferences
 * file, and serves the current user's fields from that file. Every read parses the stored JSON
 * again, so getters like getGold reflect the last saveRegister without any cached copy. The
 * getters without a context use the application context. getRegister never returns null or a null
 * userInfo, which lets callers and markRegistered use userInfo directly.
 */
package com.belrivex.dorvolio.common.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dynamicload.framework.util.AppContextHolder;
import com.google.gson.Gson;

/**
 * The logged-in user, kept in the app's preferences: the login result and the last account detail.
 */
public class UserStore {

    private static final String PREFS = "user_store";
    private static final String KEY_REGISTER = "register";
    private static final String KEY_ACCOUNT = "account_detail";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The saved login result; when nobody is logged in, an empty one (no token, an empty user).
     */
    public static RegisterBean getRegister(Context context) {
        // getString gives null when nothing is saved, and Gson returns null for null input; both
        // cases fall through to the empty defaults below.
        RegisterBean bean = new Gson().fromJson(prefs(context).getString(KEY_REGISTER, null), RegisterBean.class);
        if (bean == null) {
            bean = new RegisterBean();
        }
        if (bean.userInfo == null) {
            bean.userInfo = new UserInfoBean();
        }
        return bean;
    }

    public static void saveRegister(Context context, RegisterBean bean) {
        prefs(context).edit().putString(KEY_REGISTER, new Gson().toJson(bean)).apply();
    }

    public static void clearRegister(Context context) {
        // Both keys go in one edit, so after a logout getAccountDetail returns an empty detail.
        prefs(context).edit().remove(KEY_REGISTER).remove(KEY_ACCOUNT).apply();
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getRegister(context).token);
    }

    /**
     * Marks the user as seen once, so later reports call them active rather than first.
     */
    public static void markRegistered(Context context) {
        RegisterBean bean = getRegister(context);
        // Only turns 0 into 1, and only when there is a token; already-marked users and a
        // logged-out empty record are not written back.
        if (bean.userInfo.isRegister == 0 && isLoggedIn(context)) {
            bean.userInfo.isRegister = 1;
            saveRegister(context, bean);
        }
    }

    public static String getUserId() {
        return user().userId;
    }

    public static boolean isVip() {
        return user().isVip();
    }

    public static boolean isAnchor() {
        return user().isAnchor();
    }

    public static long getGold() {
        return user().gold;
    }

    public static boolean hasRecharged() {
        return user().payStatus > 0;
    }

    public static boolean hasPurchased() {
        return user().payStatus > 0;
    }

    public static void saveAccountDetail(Context context, AccountDetail detail) {
        prefs(context).edit().putString(KEY_ACCOUNT, new Gson().toJson(detail)).apply();
    }

    public static AccountDetail getAccountDetail(Context context) {
        AccountDetail detail = new Gson().fromJson(prefs(context).getString(KEY_ACCOUNT, null), AccountDetail.class);
        return detail == null ? new AccountDetail() : detail;
    }

    /**
     * Reads and parses the preferences on every call, so each getter costs a full JSON parse.
     */
    private static UserInfoBean user() {
        return getRegister(AppContextHolder.getContext()).userInfo;
    }
}
