/*
 * Builds the measurement components: createContainer hands this factory to a new
 * MeasurementContainer, and each component method passes that container to the constructor of the
 * component it builds. Every component method except getTimeProvider constructs a new object on
 * each call. The component methods are package-private and non-final, so a subclass in this
 * package can substitute any of them without touching the container.
 */
package app.ui;

import android.content.Context;

import com.google.android.gms.internal.zzaud;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.ui.MeasurementContainer.*;
import app.ui.MeasurementContainer.UploadController;

public class ServiceFactory {
    final Context context;

    /**
     * Only the application context is kept, so the factory never holds on to a short-lived context
     * such as an Activity. Both the given context and its application context go through
     * Preconditions.checkNotNull.
     */
    public ServiceFactory(Context context) {
        Preconditions.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        this.context = applicationContext;
    }

    FirebaseAnalytics createAnalytics(MeasurementContainer container) {
        return new FirebaseAnalytics(container);
    }

    MeasurementConfig createConfig(MeasurementContainer container) {
        return new MeasurementConfig(container);
    }

    AppMeasurement createAppMeasurement(MeasurementContainer container) {
        return new AppMeasurement(container);
    }

    MeasurementStorage createStorage(MeasurementContainer container) {
        return new MeasurementStorage(container);
    }

    EventLogger createEventLogger(MeasurementContainer container) {
        return new EventLogger(container);
    }

    NetworkClient createNetworkClient(MeasurementContainer container) {
        return new NetworkClient(container);
    }

    ServiceConnector createServiceConnector(MeasurementContainer container) {
        return new ServiceConnector(container);
    }

    IdentityProvider createIdentityProvider(MeasurementContainer container) {
        return new IdentityProvider(container);
    }

    zzaud createInternalService(MeasurementContainer container) {
        return new zzaud(container);
    }

    /**
     * Unlike the other methods, this one ignores the container and returns whatever
     * DefaultTimeProvider.getInstance() yields instead of building a new provider.
     */
    TimeProvider getTimeProvider(MeasurementContainer container) {
        return DefaultTimeProvider.getInstance();
    }

    SchedulerService createScheduler(MeasurementContainer container) {
        return new SchedulerService(container);
    }

    MetadataCollector createMetadataCollector(MeasurementContainer container) {
        return new MetadataCollector(container);
    }

    PreferenceStore createPreferenceStore(MeasurementContainer container) {
        return new PreferenceStore(container);
    }

    UploadController createUploadController(MeasurementContainer container) {
        return new UploadController(container);
    }

    /**
     * Each call returns a new container that holds a reference to this same factory rather than to
     * the context.
     */
    public MeasurementContainer createContainer() {
        return new MeasurementContainer(this);
    }

    DatabaseHelper createDatabaseHelper(MeasurementContainer container) {
        return new DatabaseHelper(container);
    }

    EventQueue createEventQueue(MeasurementContainer container) {
        return new EventQueue(container);
    }

    SessionTracker createSessionTracker(MeasurementContainer container) {
        return new SessionTracker(container);
    }

    ScreenTracker createScreenTracker(MeasurementContainer container) {
        return new ScreenTracker(container);
    }

    ReferrerHelper createReferrerHelper(MeasurementContainer container) {
        return new ReferrerHelper(container);
    }

    AppInfoProvider createAppInfoProvider(MeasurementContainer container) {
        return new AppInfoProvider(container);
    }

    WorkerThread createWorkerThread(MeasurementContainer container) {
        return new WorkerThread(container);
    }

    PackageInspector createPackageInspector(MeasurementContainer container) {
        return new PackageInspector(container);
    }
}
