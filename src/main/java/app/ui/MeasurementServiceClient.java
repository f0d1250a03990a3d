/*
 * Client for the remote measurement service. It gives the base class the start action and the
 * interface descriptor strings, and wraps a connected binder with
 * MeasurementService.Stub.asInterface. The constructor passes 93 and a trailing null to the base
 * class along with the caller's context, looper and callbacks.
 */
package app.ui;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public class MeasurementServiceClient extends RemoteServiceClient {
    public MeasurementServiceClient(Context paramContext, Looper paramLooper, RemoteServiceClient.ConnectionCallbacks paramConnectionCallbacks, RemoteServiceClient.ConnectionFailedListener paramFailedListener) {
        super(paramContext, paramLooper, 93, paramConnectionCallbacks, paramFailedListener, null);
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.measurement.START";
    }

    public MeasurementService asInterface(IBinder paramIBinder) {
        return MeasurementService.Stub.asInterface(paramIBinder);
    }

    @Override
    public IInterface createServiceInterface(IBinder paramIBinder) {
        // The base class obtains the typed interface through this generic hook.
        return asInterface(paramIBinder);
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.google.android.gms.measurement.internal.IMeasurementService";
    }
}
