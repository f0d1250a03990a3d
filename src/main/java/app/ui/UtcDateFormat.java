/*
 * DateFormatThreadLocal whose formatters use UTC instead of the device's default zone.
 */
package app.ui;

import java.text.DateFormat;
import java.util.TimeZone;

public final class UtcDateFormat extends DateFormatThreadLocal {

    public UtcDateFormat(AppState appState, String pattern) {
        super(pattern);
        this.appState = appState;
    }

    private AppState appState;


    @Override
    public DateFormat initialValue() {
        // Calls the superclass createDateFormat rather than the override below, so the zone is set
        // once; both paths return a UTC formatter.
        DateFormat fmt = super.createDateFormat();
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt;
    }

    @Override
    public DateFormat createDateFormat() {
        DateFormat fmt = super.createDateFormat();
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt;
    }
}
