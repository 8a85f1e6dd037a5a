package com.belrivex.dorvolio.common.user;

/**
 * Flags kept for the app's lifetime.
 */
public class UserFlags {

    public static boolean vipDialogOpened;

    public static boolean enabled;
}
