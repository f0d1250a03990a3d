/*
 * Holds what a client of a bound remote service is built with: context, looper, service id, the
 * two listener objects and ClientSettings, all fixed at construction. Subclasses supply the action
 * that starts the service, the binder descriptor and the wrapping of a binder into the service
 * interface.
 */
package app.ui;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

/**
 * Base of a client of a remote bound service: what to start and how to wrap its binder is left to
 * the subclass.
 */
public abstract class RemoteServiceClient {

    /**
     * Both listener types declare no methods; they only give callers a type to pass in.
     */
    public interface ConnectionCallbacks {
    }

    public interface ConnectionFailedListener {
    }

    protected final Context context;
    protected final Looper looper;
    protected final int serviceId;
    protected final ConnectionCallbacks connectionCallbacks;
    protected final ConnectionFailedListener failedListener;
    protected final ClientSettings settings;

    protected RemoteServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener, ClientSettings settings) {
        this.context = context;
        this.looper = looper;
        this.serviceId = serviceId;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
        this.settings = settings;
    }

    protected abstract String getStartServiceAction();

    protected abstract String getServiceDescriptor();

    /**
     * This is public, unlike the other two abstract methods, so code outside the subclass chain
     * can turn a binder into the interface.
     */
    public abstract IInterface createServiceInterface(IBinder binder);
}
