package app.ui;

import android.content.Context;

import java.util.function.Supplier;

/**
 * The shared dependencies of the analytics components: the context and the other components a
 * BaseLogger reaches through its getters. The component types are nested here.
 */
public interface AppComponent {
    Context getContext();

    CacheManager getCache();

    LogSink getLogSink();

    /** The log sink once it is ready, else null (messages then go to the platform log). */
    LogSink getActiveLogSink();

    AdSizeManager getAdSizeManager();

    LocalStore getLocalStore();

    AnalyticsClient getAnalyticsClient();

    TaskExecutor getTaskExecutor();

    TaskScheduler getTaskScheduler();

    DatabaseHelper getDatabaseHelper();

    ImageFetcher getImageFetcher();

    UsageTracker getUsageTracker();

    NetworkService getNetworkService();

    SessionStore getSessionStore();

    PreferenceStore getPreferenceStore();

    void reset();

    /** Receives log messages with up to three arguments and formats them itself. */
    interface LogSink {
        void log(int level, String message, Object arg1, Object arg2, Object arg3);
    }

    final class LogSettings {
        /** The platform log tag of the analytics components. */
        static final Supplier<String> LOG_TAG = () -> "EvlenoAnalytics";

        private LogSettings() {
        }
    }

    interface CacheManager {
    }

    interface LocalStore {
    }

    interface AnalyticsClient {
    }

    interface TaskScheduler {
    }

    interface DatabaseHelper {
    }

    interface ImageFetcher {
    }

    interface UsageTracker {
    }

    interface NetworkService {
    }

    interface SessionStore {
    }

    interface PreferenceStore {
    }
}
