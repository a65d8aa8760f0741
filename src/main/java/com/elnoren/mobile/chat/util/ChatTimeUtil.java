/*
 * Formats chat timestamps by comparing calendar days in the default time zone.
 */
package com.elnoren.mobile.chat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatTimeUtil {

    /** "HH:mm" for a time of today, else the date with the time. */
    public static String formatTime(long time) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
        // A time on today's date gives only hour and minute, such as "09:30". Any other day gives
        // the date first, then a space and the time.
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        }
        return day + new SimpleDateFormat(" HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
