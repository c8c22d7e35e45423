package com.jalravo.util;

import com.jalravo.utils.DateUtils;

/**
 * Date and time strings of the older screens (Asia/Jakarta, as DateUtils).
 */
public class AppUtil {

    /** "yyyy-MM-dd HH:mm:ss", the time a history row is written. */
    public static String getTimestamp() {
        return DateUtils.formatIsoDateTime();
    }

    /** "dd MM yyyy". */
    public static String getDate() {
        return DateUtils.formatDateSpaced();
    }

    /** "HH:mm". */
    public static String getTime() {
        return DateUtils.formatClockTime();
    }
}
