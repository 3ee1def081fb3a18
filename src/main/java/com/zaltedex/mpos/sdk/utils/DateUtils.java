/*
 * Turns Date objects, epoch-millisecond timestamps or the current time into text, with every
 * public method passing through format2.
 */
package com.zaltedex.mpos.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    private static String defaultPattern = "yyyy-MM-dd HH:mm:ss";

    public static String format2(Date date, String pattern) {
        // A new formatter is built per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared between threads.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(pattern);
        String outputDate = inputDateFormat.format(date);
        return outputDate;
    }

    public static String formatMillis(long timeStamp, String pattern) {
        Date date = new Date(timeStamp);
        return format2(date, pattern);
    }

    public static String formatNow(String pattern) {
        Date date = new Date(Calendar.getInstance().getTimeInMillis());
        return format2(date, pattern);
    }

    public static String formatDefault(Date date) {
        // This compact pattern yields 14 digits with no separators, year first and seconds last.
        return format2(date, "yyyyMMddHHmmss");
    }
}
