package app.ui;

import android.util.Log;

import java.util.Locale;

/**
 * Logging for the request layer; debug output only while DEBUG is set.
 */
public final class VolleyLog {
    public static final String TAG = "Volley";
    public static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    private VolleyLog() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, buildMessage(format, args));
    }

    public static void error(Throwable tr, String format, Object... args) {
        Log.e(TAG, buildMessage(format, args), tr);
    }

    /** The HTTP verb for a request method number (0 GET, 1 POST, 2 PUT, 3 DELETE, ...). */
    public static String getEventName(int method) {
        switch (method) {
            case 0: return "GET";
            case 1: return "POST";
            case 2: return "PUT";
            case 3: return "DELETE";
            case 4: return "HEAD";
            case 5: return "OPTIONS";
            case 6: return "TRACE";
            case 7: return "PATCH";
            default: return "GET_OR_POST";
        }
    }

    private static String buildMessage(String format, Object... args) {
        String msg = (args == null || args.length == 0) ? format : String.format(Locale.US, format, args);
        return String.format(Locale.US, "[%d] %s", Thread.currentThread().getId(), msg);
    }

    /** Per-request event trace; requests keep none by default. */
    public static final class DebugTracer {
    }
}
