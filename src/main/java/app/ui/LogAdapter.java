package app.ui;

/**
 * Forwards each log call, with all its arguments, to the application class.
 */
final class LogAdapter implements Logger2 {
    public static final LogAdapter instance = new LogAdapter();

    public LogAdapter() {
    }

    @Override
    public final void log(int level, String name, String message, Throwable t) {
        EvlenoApplication.access$1500(level, name, message, t);
    }

}
