package app.ui;

/** Hands the crash-reporter kits their logger, which writes through the app's Logger. */
public final class KitInitializer {
    private static final KitLogger logger = new KitLogger();

    private KitInitializer() {
    }

    public static KitLogger getLogger() {
        return logger;
    }

    public static final class KitLogger {
        public void log(String tag, String message) {
            Logger.debug(tag, message);
        }

        public void log(String tag, String message, Throwable error) {
            Logger.debug(tag, message, error);
        }

        public void error(String tag, String message, Throwable error) {
            Logger.error(tag, message, error);
        }
    }
}
