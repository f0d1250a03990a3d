/*
 * Holds the application context and the ServiceFactory shared by the measurement components, and
 * declares the component types. Each component only keeps a reference back to its container and
 * reaches the context and factory through it. The context is read from the factory once, at
 * construction. A TimeProvider interface stands for the clock, and a single shared default reads
 * System.currentTimeMillis.
 */
package app.ui;

import android.content.Context;

/**
 * The container the measurement components are built for: it keeps the application context and
 * the ServiceFactory that builds each component bound to it. The component types are nested here.
 */
public final class MeasurementContainer {
    /**
     * Copied from factory.context when the container is built; a later change to the factory's
     * field is not seen here.
     */
    final Context context;
    final ServiceFactory factory;

    /**
     * The factory must not be null, or reading its context throws a NullPointerException before
     * any field is set.
     */
    MeasurementContainer(ServiceFactory factory) {
        this.factory = factory;
        this.context = factory.context;
    }

    /** A part of the measurement service, bound to its container. */
    abstract static class Component {
        /**
         * The back-reference all component types share; it is final, so a component stays bound to
         * the container it was built with.
         */
        final MeasurementContainer container;

        Component(MeasurementContainer container) {
            this.container = container;
        }
    }

    /**
     * This and each component type below adds nothing beyond passing its container to Component.
     */
    static final class MeasurementConfig extends Component {
        MeasurementConfig(MeasurementContainer container) {
            super(container);
        }
    }

    static final class MeasurementStorage extends Component {
        MeasurementStorage(MeasurementContainer container) {
            super(container);
        }
    }

    static final class EventLogger extends Component {
        EventLogger(MeasurementContainer container) {
            super(container);
        }
    }

    static final class NetworkClient extends Component {
        NetworkClient(MeasurementContainer container) {
            super(container);
        }
    }

    static final class ServiceConnector extends Component {
        ServiceConnector(MeasurementContainer container) {
            super(container);
        }
    }

    static final class IdentityProvider extends Component {
        IdentityProvider(MeasurementContainer container) {
            super(container);
        }
    }

    static final class SchedulerService extends Component {
        SchedulerService(MeasurementContainer container) {
            super(container);
        }
    }

    static final class MetadataCollector extends Component {
        MetadataCollector(MeasurementContainer container) {
            super(container);
        }
    }

    static final class PreferenceStore extends Component {
        PreferenceStore(MeasurementContainer container) {
            super(container);
        }
    }

    static final class UploadController extends Component {
        UploadController(MeasurementContainer container) {
            super(container);
        }
    }

    static final class DatabaseHelper extends Component {
        DatabaseHelper(MeasurementContainer container) {
            super(container);
        }
    }

    static final class EventQueue extends Component {
        EventQueue(MeasurementContainer container) {
            super(container);
        }
    }

    static final class SessionTracker extends Component {
        SessionTracker(MeasurementContainer container) {
            super(container);
        }
    }

    static final class ScreenTracker extends Component {
        ScreenTracker(MeasurementContainer container) {
            super(container);
        }
    }

    static final class ReferrerHelper extends Component {
        ReferrerHelper(MeasurementContainer container) {
            super(container);
        }
    }

    static final class AppInfoProvider extends Component {
        AppInfoProvider(MeasurementContainer container) {
            super(container);
        }
    }

    static final class WorkerThread extends Component {
        WorkerThread(MeasurementContainer container) {
            super(container);
        }
    }

    static final class PackageInspector extends Component {
        PackageInspector(MeasurementContainer container) {
            super(container);
        }
    }

    /** The clock the measurement components read. */
    interface TimeProvider {
        /**
         * Milliseconds since the epoch; components read time through this interface so another
         * clock can be supplied in place of the default.
         */
        long currentTimeMillis();
    }

    static final class DefaultTimeProvider implements TimeProvider {
        /**
         * Created eagerly when the class is initialised; it holds no state, so one instance can be
         * shared by all callers.
         */
        private static final DefaultTimeProvider INSTANCE = new DefaultTimeProvider();

        static DefaultTimeProvider getInstance() {
            return INSTANCE;
        }

        @Override
        public long currentTimeMillis() {
            // Wall-clock time, which can jump when the device clock is changed.
            return System.currentTimeMillis();
        }
    }
}
