/*
 * Every method here has an empty body, so each call, init included, returns at once without
 * logging or keeping state.
 */
package com.belrivex.dorvolio.common.util;

public class Logger {

    public static void warning(String tag, Throwable error) {
    }

    public static void error(String message, Throwable error) {
    }

    public static void info(String message) {
    }

    public static void verbose(String message) {
    }

    public static void debug(String message) {
    }

    public static void logWithTag(String tag, String message) {
    }

    public static void init(boolean isDebug) {
    }
}
