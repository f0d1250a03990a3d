/*
 * Sets up app-wide services once per process in a fixed order. Logging and telemetry come first,
 * then analytics with its job creator, localization, app state and the session, crash reporting
 * and the PDF library. Connectivity and upgrades follow, then login-dependent analytics and
 * environment checks. The running instance is kept for getInstance, and caches are freed under
 * memory pressure.
 */
package app.ui;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import io.fabric.sdk.android.Fabric;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFNet;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.model.SPUserInfo;
import com.evleno.receivers.ConnectivityReceiverHelper;

public class MainApplication extends Application {
    private static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bootstrapper.start runs before instance is assigned, so getInstance still returns null
        // for anything it calls.
        Bootstrapper.start(this);
        instance = this;
        Logger.setLevel("warning");
        Telemetry.init();
        Telemetry.setLogger(LogAdapter.instance);
        AnalyticsHub analyticsHub = AnalyticsHub.init(this);
        AppJobCreator jobCreator = new AppJobCreator();
        analyticsHub.jobManager.addJobCreator(jobCreator);
        PermissionFlags permissionFlags = PermissionFlags.INSTANCE;
        // Volley debug logging is switched on only when the app logger reports debug as enabled.
        if (Logger.isDebugEnabled()) {
            VolleyLog.DEBUG = true;
        }
        LocalizationHelper.setProvider(new AppContextProvider(this));
        AppState.initialize(this);
        // The session is initialised here because the login check and analytics identification
        // further down read its instance.
        SessionManager.init(this);
        SpAnalytics.init(this);
        Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        coreBuilder.disabled = false;
        // A negative delay is raised to 1.0 before the core kit is built with it.
        if (coreBuilder.delay < 0.0F) {
            coreBuilder.delay = 1.0F;
        }
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore(coreBuilder.delay);
        if (crashlyticsBuilder.core != null) {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        crashlyticsBuilder.core = crashlyticsCore;
        if (crashlyticsBuilder.answers == null) {
            crashlyticsBuilder.answers = new Answers();
        }
        if (crashlyticsBuilder.beta == null) {
            crashlyticsBuilder.beta = new Beta();
        }
        if (crashlyticsBuilder.core == null) {
            crashlyticsBuilder.core = new CrashlyticsCore();
        }
        // Answers and Beta are created only if the builder has none, and they are passed in
        // alongside the core kit built above.
        Fabric.with(this, new Crashlytics(crashlyticsBuilder.answers, crashlyticsBuilder.beta, crashlyticsBuilder.core));
        try {
            // A PDFNet initialisation failure is logged and startup carries on.
            PDFNet.initialize(this, R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
        } catch (PDFNetException e) {
            Logger.error("PDFNET", e.getMessage(), e);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any leftover notification posted with tag normal_notification and id 4.
        notificationManager.cancel("normal_notification", 4);
        ConnectivityReceiverHelper.register(this);
        UpgradeRunner.startUpgradeIfNeeded(this);
        // Analytics identification, debug-log attachment and the personal content control
        // singleton are set up only when a session is logged in at launch.
        if (SessionManager.getInstance().isLoggedIn()) {
            SPUserInfo userInfo = SessionManager.getInstance().getUserInfo();
            Organisation account = SessionManager.getInstance().getOrganisation();
            SpAnalytics.identify(userInfo, account);
            DebugLog.attach(SessionManager.getInstance());
            PersonalContentControl.getInstance();
        }

        // A non-zero probe result counts as detected; both events are tracked on every launch,
        // carrying true or false.
        boolean isRooted = EnvironmentProbe.checkEnvironment() != 0;
        Properties properties = new Properties();
        properties.putValue("RootedDevice", isRooted);
        String eventName = "Rooted device detected";
        SpAnalytics.track(eventName, properties);

        boolean isEmulator = EmulatorDetector.isEmulator(this) != 0;
        String eventName2 = "Emulator Detected";
        Properties properties2 = new Properties();
        properties2.putValue("Emulator", isEmulator);
        SpAnalytics.track(eventName2, properties2);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 60 is ComponentCallbacks2.TRIM_MEMORY_MODERATE; at that level and above, the image
        // loader cache and the contact cache are emptied.
        if (level >= 60) {
            AppState.getInstance().getImageLoader().clearCache();
            ContactCache.SingletonHolder.INSTANCE.cache.evictAll();
        }
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static boolean isPartnerFlavor() {
        // Compares two different string literals, so the result is always false.
        return "acme".equals("globex");
    }

    // Priority 6 is android.util.Log.ERROR; everything else is logged as a warning.
    static void log(int priority, String tag, String message, Throwable throwable) {
        if (priority == 6) {
            Logger.error(tag, message, throwable);
            return;
        }
        Logger.warning(tag, message, throwable);
    }
}
