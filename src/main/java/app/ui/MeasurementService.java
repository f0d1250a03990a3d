package app.ui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the measurement service.
 */
public interface MeasurementService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    abstract class Stub extends Binder implements MeasurementService {
        /** The service behind the binder when it lives in this process, else null. */
        public static MeasurementService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof MeasurementService ? (MeasurementService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
