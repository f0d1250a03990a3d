/*
 * Static gate in front of android.util.Log that drops messages below a process-wide minimum
 * priority. setLevel stores the threshold in logLevel, and each logging method compares its own
 * Log priority constant with it before forwarding. A forwarded call returns what Log returns, and
 * a suppressed call returns -1.
 */
package app.ui;

import android.util.Log;

public final class Logger
{
    /**
     * The threshold starts at WARN, so verbose, debug and info output is dropped until setLevel
     * lowers it.
     */
    private static int logLevel = Log.WARN;

    /**
     * Unrecognised names fall back to WARN, as "warning" does. A null name throws
     * NullPointerException from the string switch.
     */
    public static void setLevel(String logLevel)
    {
        switch (logLevel)
        {
            case "info":
                Logger.logLevel = Log.INFO;
                break;
            case "debug":
                Logger.logLevel = Log.DEBUG;
                break;
            case "error":
                Logger.logLevel = Log.ERROR;
                break;
            case "verbose":
                Logger.logLevel = Log.VERBOSE;
                break;
            case "warning":
            default:
                Logger.logLevel = Log.WARN;
        }
    }

    public static boolean isDebugEnabled()
    {
        // True only for the debug and verbose settings, because Log.DEBUG (3) is below INFO (4)
        // and every higher level.
        return Log.DEBUG >= logLevel;
    }

    public static int verbose(String tag, String message)
    {

        // The -1 return lets a caller tell a suppressed call from one that reached Log.
        if ( Log.VERBOSE >= logLevel )
        {
            return Log.v(tag, message);
        }

        return -1;
    }

    public static int verbose(String tag, String message, Throwable throwable)
    {
        if ( Log.VERBOSE >= logLevel )
        {
            return Log.v(tag, message, throwable);
        }

        return -1;
    }

    public static int debug(String tag, String message)
    {
        // With the level set to "info", logLevel is INFO (4) and the test DEBUG (3) >= 4 fails, so
        // nothing is written and -1 is returned.
        if ( Log.DEBUG >= logLevel )
        {
            return Log.d(tag, message);
        }

        return -1;
    }

    public static int debug(String tag, String message, Throwable throwable)
    {
        if ( Log.DEBUG >= logLevel )
        {
            return Log.d(tag, message, throwable);
        }

        return -1;
    }

    public static int info(String tag, String message)
    {
        if ( Log.INFO >= logLevel )
        {
            return Log.i(tag, message);
        }

        return -1;
    }

    public static int info(String tag, String message, Throwable throwable)
    {
        if ( Log.INFO >= logLevel )
        {
            return Log.i(tag, message, throwable);
        }

        return -1;
    }

    public static int warning(String tag, String message)
    {
        // Warnings pass at the default setting, since WARN >= WARN.
        if ( Log.WARN >= logLevel )
        {
            return Log.w(tag, message);
        }

        return -1;
    }

    public static int warning(String tag, String message, Throwable throwable)
    {
        if ( Log.WARN >= logLevel )
        {
            return Log.w(tag, message, throwable);
        }

        return -1;
    }

    // WARNING, this has no "message"
    public static int warning(String tag, Throwable throwable)
    {
        if ( Log.WARN >= logLevel )
        {
            return Log.w(tag, throwable);
        }

        return -1;
    }

    public static int error(String tag, String message)
    {
        if ( Log.ERROR > 0 )
        {
            return Log.e(tag, message);
        }

        return -1;
    }

    public static int error(String tag, String message, Throwable throwable)
    {
        if ( Log.ERROR > 0 )
        {
            return Log.e(tag, message, throwable);
        }

        return -1;
    }
}
