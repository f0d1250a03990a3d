/*
 * Gives each thread its own SimpleDateFormat for one pattern, because that class is not
 * thread-safe. Each format is created on a thread's first get, with the default locale at that
 * moment.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatThreadLocal extends ThreadLocal<DateFormat> {
    private final String pattern;

    @Override // java.lang.ThreadLocal
    public DateFormat initialValue() {
        return createDateFormat();
    }

    public DateFormatThreadLocal(String pattern) {
        this.pattern = pattern;
    }

    public DateFormat createDateFormat() {
        return new SimpleDateFormat(this.pattern, Locale.getDefault());
    }
}
