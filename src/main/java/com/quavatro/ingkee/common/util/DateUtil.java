package com.quavatro.ingkee.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for room watermarks (from a unix-seconds string or now) and mm:ss durations.
 */
public class DateUtil {

    /**
     * Formats a time given as unix seconds in text, e.g. "1480000000"; text that is not a number
     * gives "".
     */
    public static String format(String unixSeconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(unixSeconds.trim()) * 1000L));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatDate(String unixSeconds, String pattern) {
        return format(unixSeconds, pattern);
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String formatCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    public static String getCurrentDate(String pattern) {
        return formatNow(pattern);
    }

    /**
     * Milliseconds as mm:ss, e.g. 215000 gives "03:35"; an hour or more gives h:mm:ss.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }
}
