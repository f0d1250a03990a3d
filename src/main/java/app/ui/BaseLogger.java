/*
 * Gives subclasses logging plus access to app services held by one AppComponent, which the
 * constructor passes through Preconditions.checkNotNull. Every public log method forwards its
 * level, message and up to three extra values to logInternal. logInternal hands them unformatted
 * to the component's active log sink when there is one. Otherwise it formats them with
 * formatMessage and writes them to the Android log under the tag from LogSettings, provided that
 * level is loggable. The protected getters read from the same component on each call rather than
 * caching what it returns.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.ui.AppComponent.*;

public class BaseLogger {
    /**
     * The shared service container is set once in the constructor and never replaced, so every
     * getter and the reset call work on the same instance.
     */
    private final AppComponent dependencies;

    protected BaseLogger(final AppComponent dependencies) {
        Preconditions.checkNotNull(dependencies);
        this.dependencies = dependencies;
    }

    protected Context getContext() {
        return dependencies.getContext();
    }

    protected CacheManager getCache() {
        return dependencies.getCache();
    }

    protected LogSink getLogSink() {
        return dependencies.getLogSink();
    }

    /**
     * Checks only the platform log for the configured tag and ignores any active sink, so this can
     * return false while logVerbose still reaches a sink.
     */
    public boolean isVerboseEnabled() {
        return Log.isLoggable(LogSettings.LOG_TAG.get(), Log.VERBOSE);
    }

    /**
     * The level-named wrappers differ only in the Log priority and in how many of the three value
     * slots they fill; unused slots are null, and formatMessage drops them.
     */
    public void logError(final String message) {
        logInternal(Log.ERROR, message, null, null, null);
    }

    public void logInfo(final String message) {
        logInternal(Log.INFO, message, null, null, null);
    }

    public void logWarningMessage(final String message) {
        logInternal(Log.WARN, message, null, null, null);
    }

    public void logVerbose(final String message) {
        logInternal(Log.VERBOSE, message, null, null, null);
    }

    public void logDebugMessage(final String message) {
        logInternal(Log.DEBUG, message, null, null, null);
    }

    public void logErrorValue(final String message, final Object arg1) {
        logInternal(Log.ERROR, message, arg1, null, null);
    }

    public void logVerboseValue(final String message, final Object arg1) {
        logInternal(Log.VERBOSE, message, arg1, null, null);
    }

    public void logInfoValue(final String message, final Object arg1) {
        logInternal(Log.INFO, message, arg1, null, null);
    }

    public void logDebugValue(final String message, final Object arg1) {
        logInternal(Log.DEBUG, message, arg1, null, null);
    }

    public void logWarningValue(final String message, final Object arg1) {
        logInternal(Log.WARN, message, arg1, null, null);
    }

    public void logErrorDetail(final String message, final Object arg1, final Object arg2) {
        logInternal(Log.ERROR, message, arg1, arg2, null);
    }

    public void logVerbosePair(final String message, final Object arg1, final Object arg2) {
        logInternal(Log.VERBOSE, message, arg1, arg2, null);
    }

    public void logWarningPair(final String message, final Object arg1, final Object arg2) {
        logInternal(Log.WARN, message, arg1, arg2, null);
    }

    public void logDebugPair(final String message, final Object arg1, final Object arg2) {
        logInternal(Log.DEBUG, message, arg1, arg2, null);
    }

    public void logWarningTriple(final String message, final Object arg1, final Object arg2, final Object arg3) {
        logInternal(Log.WARN, message, arg1, arg2, arg3);
    }

    public void logDebugTriple(final String message, final Object arg1, final Object arg2, final Object arg3) {
        logInternal(Log.DEBUG, message, arg1, arg2, arg3);
    }

    /**
     * Joins the message and the non-empty values. The message is followed by ": " and each later
     * value is preceded by ", ", but a separator is written only before something that is actually
     * appended. Example: ("Loaded", 3, null, "x") gives "Loaded: 3, x"; (null, 3, null, null)
     * gives "3"; all-null input gives "".
     */
    protected static String formatMessage(final String message, final Object arg1, final Object arg2, final Object arg3) {
        final String payload = message == null ? "" : message;
        final String firstArg = stringify(arg1);
        final String secondArg = stringify(arg2);
        final String thirdArg = stringify(arg3);

        final StringBuilder builder = new StringBuilder();
        String separator = "";
        if (!TextUtils.isEmpty(payload)) {
            builder.append(payload);
            separator = ": ";
        }

        if (!TextUtils.isEmpty(firstArg)) {
            builder.append(separator);
            builder.append(firstArg);
            separator = ", ";
        }

        if (!TextUtils.isEmpty(secondArg)) {
            builder.append(separator);
            builder.append(secondArg);
            separator = ", ";
        }

        if (!TextUtils.isEmpty(thirdArg)) {
            builder.append(separator);
            builder.append(thirdArg);
        }

        return builder.toString();
    }

    /**
     * Turns null into "" so that formatMessage skips that slot; any other value becomes text, with
     * Strings kept as they are.
     */
    private static String stringify(final Object value) {
        if (value == null) {
            return "";
        }

        if (value instanceof String) {
            return (String) value;
        }

        if (value instanceof Boolean) {
            return value == Boolean.TRUE ? "true" : "false";
        }

        if (value instanceof Throwable) {
            return value.toString();
        }

        return value.toString();
    }

    private void logInternal(final int level, final String message, final Object arg1, final Object arg2, final Object arg3) {
        // When a sink is present it receives the raw level, message and values, and the method
        // returns, so the platform log is skipped and no formatting happens here.
        final LogSink logSink = dependencies != null ? dependencies.getActiveLogSink() : null;
        if (logSink != null) {
            logSink.log(level, message, arg1, arg2, arg3);
            return;
        }

        // No sink available: fall back to the platform log.
        final String tag = LogSettings.LOG_TAG.get();
        // Loggability is checked before formatting, so a filtered level costs no string building.
        if (Log.isLoggable(tag, level)) {
            final String formatted = formatMessage(message, arg1, arg2, arg3);
            Log.println(level, tag, formatted);
        }
    }

    protected AdSizeManager getConfig() {
        return dependencies.getAdSizeManager();
    }

    protected LocalStore getStorage() {
        return dependencies.getLocalStore();
    }

    protected AnalyticsClient getAnalytics() {
        return dependencies.getAnalyticsClient();
    }

    protected TaskExecutor getExecutor() {
        return dependencies.getTaskExecutor();
    }

    protected TaskScheduler getScheduler() {
        return dependencies.getTaskScheduler();
    }

    protected DatabaseHelper getDatabase() {
        return dependencies.getDatabaseHelper();
    }

    protected ImageFetcher getImageLoader() {
        return dependencies.getImageFetcher();
    }

    public UsageTracker getTracker() {
        return dependencies.getUsageTracker();
    }

    protected NetworkService getNetworkService() {
        return dependencies.getNetworkService();
    }

    protected SessionStore getSession() {
        return dependencies.getSessionStore();
    }

    protected PreferenceStore getPreferences() {
        return dependencies.getPreferenceStore();
    }

    /**
     * Resets the component itself, which is shared with every other object that holds the same
     * AppComponent instance.
     */
    protected void reset() {
        dependencies.reset();
    }

    public AppComponent getDependencies() {
        return dependencies;
    }
}
