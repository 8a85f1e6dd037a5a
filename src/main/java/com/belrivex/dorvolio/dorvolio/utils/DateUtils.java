package com.belrivex.dorvolio.dorvolio.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birthday formats: the server keeps yyyy-MM-dd, the date picker shows dd/MM/yyyy.
 */
public class DateUtils {

    private static final String SERVER_PATTERN = "yyyy-MM-dd";
    private static final String PICKER_PATTERN = "dd/MM/yyyy";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * dd/MM/yyyy to yyyy-MM-dd. A value that does not parse is returned unchanged.
     */
    public static String toServerDate(String pickerDate) {
        return convert(pickerDate, PICKER_PATTERN, SERVER_PATTERN);
    }

    /**
     * yyyy-MM-dd to dd/MM/yyyy. A value that does not parse is returned unchanged.
     */
    public static String toPickerDate(String serverDate) {
        return convert(serverDate, SERVER_PATTERN, PICKER_PATTERN);
    }

    /**
     * Whole calendar days from date to today: 0 for today, 1 for yesterday.
     */
    public static long daysSince(Date date) {
        return (startOfDay(new Date()) - startOfDay(date)) / DAY_MILLIS;
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Noon, so a daylight-saving shift between the two days does not change the division.
        return calendar.getTimeInMillis();
    }

    private static String convert(String value, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        from.setLenient(false);
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(from.parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
