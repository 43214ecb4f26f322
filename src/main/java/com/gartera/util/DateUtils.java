/*
 * Formats a time in milliseconds as an eight-digit yyyyMMdd string in the default time zone.
 */
package com.gartera.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String getTodayDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static String formatDate(long millis) {
        Date date = new Date(millis);
        // A new formatter is built on each call, so concurrent callers never share
        // SimpleDateFormat state.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(date);
    }
}
