/*
 * LogWriter that passes every call, with its level, name, message and throwable, unchanged to
 * MainApplication.log.
 */
package app.ui;

final class LogAdapter implements LogWriter {
    public static final LogAdapter instance = new LogAdapter();

    public LogAdapter() {
    }

    @Override
    public final void log(int level, String name, String message, Throwable t) {
        MainApplication.log(level, name, message, t);
    }

}
