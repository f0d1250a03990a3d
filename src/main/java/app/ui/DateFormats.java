/*
 * Formats dates, durations and relative times for display. Fixed date patterns are held in shared
 * static DateFormatThreadLocal objects, and each method formats through the object returned by
 * get(). The duration and relative-time strings come from string resources with their placeholders
 * replaced.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.util.Date;

public final class DateFormats {
    public static final DateFormatThreadLocal FILE_NAME_FORMAT = new DateFormatThreadLocal("yyyyMMdd_HHmmss");
    private static final DateFormatThreadLocal DATE_TIME_FORMAT = new DateFormatThreadLocal("dd/MM/yyyy, HH:mm");
    public static final DateFormatThreadLocal MONTH_DAY_FORMAT = new DateFormatThreadLocal("MMM dd");
    private static final DateFormatThreadLocal FULL_LONG_DATE_FORMAT = new DateFormatThreadLocal("dd MMMM yyyy");
    private static final Time temp1 = new Time();

    /**
     * Compares only year, month and day of month, so two times on the same calendar day match
     * whatever their hours.
     */
    public static final boolean isSameDay(Time a, Time b) {
        return a.year == b.year && a.month == b.month && a.monthDay == b.monthDay;
    }

    /**
     * Duration is in seconds. For example, 45 gives the seconds string with {s}=45. 125 gives
     * min=2 and sec=5, and the seconds are zero-padded to "05" in the minutes string.
     */
    public static final String formatDuration(Context context, long duration) {
        int min = (int) (duration / 60);
        int sec = (int) (duration - min * 60);

        if (duration < 60) {
            return context.getString(com.evleno.R.string.si_seconds).replace("{s}", String.valueOf(sec));
        } else {
            return context.getString(com.evleno.R.string.si_minutes_seconds).replace("{m}", String.valueOf(min)).replace("{s}", sec < 10 ? "0" + sec : String.valueOf(sec));
        }
    }

    public static CharSequence formatDate(long pTimestamp) {
        // The timestamp is in milliseconds and is formatted as day/month/year, hour:minute.
        return DATE_TIME_FORMAT.get().format(new Date(pTimestamp));
    }

    public static CharSequence formatRelativeTime(Resources resources, long pTimestamp) {
        long diff = System.currentTimeMillis() - pTimestamp;

        // Any difference under one minute, including negative ones from future timestamps, is
        // shown as "just now".
        if (diff < DateUtils.MINUTE_IN_MILLIS) {
            return resources.getString(com.evleno.R.string.time_just_now);
        } else {
            return RelativeTimeUtils.formatRelativeTime(pTimestamp, DateUtils.FORMAT_ABBREV_ALL);
        }
    }
}
