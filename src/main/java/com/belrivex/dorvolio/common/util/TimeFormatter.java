package com.belrivex.dorvolio.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Countdown and duration labels.
 */
public class TimeFormatter {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * Time left of a day-long offer that started at start, as HH:mm:ss.
     */
    public static String formatCountdown(long start, long now) {
        return formatDuration(Math.max(0, DAY - (now - start)));
    }

    /**
     * Time left of an hour-long offer that started at start, as mm:ss.
     */
    public static String formatDuration(long start, long now) {
        long left = Math.max(0, HOUR - (now - start)) / 1000;
        return String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
    }

    /**
     * A duration in milliseconds as HH:mm:ss.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Time since start (a call's length so far) as mm:ss, hours added when reached.
     */
    public static String formatElapsed(long start) {
        long seconds = Math.max(0, System.currentTimeMillis() - start) / 1000;
        if (seconds >= 3600) {
            return formatDuration(seconds * 1000);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A countdown in milliseconds as its minutes, seconds and tenths of a second.
     */
    public static List<String> toCountdownParts(long millis) {
        long left = Math.max(0, millis);
        List<String> parts = new ArrayList<>(3);
        parts.add(String.format(Locale.US, "%02d", left / 60000));
        parts.add(String.format(Locale.US, "%02d", left / 1000 % 60));
        parts.add(String.valueOf(left / 100 % 10));
        return parts;
    }
}
