/*
 * Formats millisecond durations as hh:mm:ss and dates as yyyyMMdd in the default time zone. It
 * also parses yyyyMMdd strings into epoch seconds. Date formatting takes milliseconds, while
 * parsing returns seconds.
 */
package com.gartera.util2;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 时间格式化工具类
 */
public class TimeUtil {

    /**
     * Backs the shared formatter; formatDuration empties it before each call so the result holds
     * only the current value.
     */
    private static final StringBuilder builder = new StringBuilder();
    private static final Formatter formatter = new Formatter(builder, Locale.getDefault());

    /**
     * 时间转换工具
     *
     * @param time 毫秒
     * @return String 返回时间时分秒
     */
    public static String formatDuration(int time) {
        // Example: 3723000 ms gives ss 3723, mm 3723/60%60 = 2, hh 1, ss 3, so "01:02:03"; hours
        // do not wrap, so 90000000 ms gives "25:00:00".
        int ss = time / 1000;
        int mm = ss / 60 % 60;
        int hh = ss / 3600;
        ss = ss % 60;
        builder.setLength(0);
        return formatter.format("%02d:%02d:%02d", new Object[]{hh, mm, ss}).toString();
    }

    /**
     * 当前时间字符串(yyyyMMdd)
     *
     * @return 字符串
     */
    public static String currentDateString() {
        return formatTime(System.currentTimeMillis(), "yyyyMMdd");
    }

    /**
     * 时间戳转字符串(yyyyMMdd)
     *
     * @param timestamp 时间戳
     * @return 字符串
     */
    public static String formatDate(long timestamp) {
        return formatTime(timestamp, "yyyyMMdd");
    }

    /**
     * 获取最近N天中第一天零点的时间戳(秒)
     *
     * @param daysInAdvance 天数N
     * @return 时间戳(秒)
     */
    public static long getDaysAgoTimestamp(int daysInAdvance) {
        // Today's string drops the time, so parsing gives local midnight in seconds. The offset
        // works out to (N-1) × 86400 seconds, e.g. N = 7 subtracts 518400 and gives midnight six
        // days ago, a range that includes today. N = 1 gives today's midnight.
        long nowTimestamp = parseTimestamp(currentDateString(), "yyyyMMdd");
        return nowTimestamp - (daysInAdvance - 1) * 24 * 60 * 60 * 1000L / 1000;
    }

    /**
     * 字符串转时间戳
     *
     * @param str 时间yyyyMMdd(20180303)
     * @return 时间戳
     */
    public static long parseDate(String str) {
        return parseTimestamp(str, "yyyyMMdd");
    }

    /**
     * Returns epoch seconds in the default time zone; a string that fails to parse returns 0.
     */
    private static long parseTimestamp(String dateString, String format) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(dateString).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Expects milliseconds, unlike parseTimestamp's seconds, and formats in the default time zone.
     */
    private static String formatTime(long timestamp, String format) {
        Date date = new Date(timestamp);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(date);
    }
}
