/*
 * Turns a timestamp into a short relative label with fixed minute, hour and day steps. Bands are
 * checked in ascending order, so each result uses the first band the gap fits.
 */
package com.aldarex.news.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class GetTimeAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private GetTimeAgo() {
    }

    /**
     * How long ago a time in milliseconds (or seconds, below 10^12) was: 刚刚 within a minute and for
     * times ahead of now, then minutes, hours, 昨天, days, and the date after a week.
     */
    public static String getTimeAgo(long time) {
        // Values below 10^12 are treated as seconds: 1600000000 becomes 1600000000000 ms, while a
        // value already in milliseconds is left alone.
        if (time < 1000000000000L) {
            time *= 1000;
        }
        long diff = System.currentTimeMillis() - time;
        // A time ahead of now gives a negative gap, which also falls in this first band.
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Division truncates: a gap of 90 minutes reaches the next branch and gives 1 hour,
            // and 119 seconds gives 1 minute.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 2 * DAY) {
            return "昨天";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        // Formatted with the device's default locale and time zone; a new formatter is made per
        // call.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
