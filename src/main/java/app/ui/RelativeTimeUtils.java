/*
 * Formats a timestamp as relative text through DateUtils, choosing the coarsest unit that fits the
 * elapsed time.
 */
package app.ui;

import android.text.format.DateUtils;

import java.util.Date;

public final class RelativeTimeUtils
{
    static
    {
        new Date(Long.MAX_VALUE);
    }

    public RelativeTimeUtils()
    {
    }

    public static CharSequence formatRelativeTime(long time, int flags)
    {
        // A zero flags value selects the default format: date with year and abbreviated month.
        if (flags == 0)
        {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                    DateUtils.FORMAT_ABBREV_MONTH;
        }

        long now = System.currentTimeMillis();
        long diff = now - time;
        long resolution;
        // For example, a time 90 minutes ago gives a diff of 5,400,000 ms, past an hour but under
        // a day, so HOUR resolution is used. A future time gives a negative diff and second
        // resolution.
        if (diff < DateUtils.MINUTE_IN_MILLIS)
        {
            resolution = DateUtils.SECOND_IN_MILLIS;
        } else if (diff < DateUtils.HOUR_IN_MILLIS)
        {
            resolution = DateUtils.MINUTE_IN_MILLIS;
        } else if (diff < DateUtils.DAY_IN_MILLIS)
        {
            resolution = DateUtils.HOUR_IN_MILLIS;
        } else if (diff < DateUtils.WEEK_IN_MILLIS)
        {
            resolution = DateUtils.DAY_IN_MILLIS;
        } else if (diff < DateUtils.WEEK_IN_MILLIS * 4)
        {
            resolution = DateUtils.WEEK_IN_MILLIS;
        } else
        {
            // At four weeks or more no minimum unit is passed, and DateUtils decides the output
            // with the given flags.
            resolution = 0L;
        }

        return DateUtils.getRelativeTimeSpanString(time, now, resolution, flags);
    }
}
