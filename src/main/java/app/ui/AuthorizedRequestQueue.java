/*
 * Runs requests on a main queue and recovers when a request fails authorization. The first failure
 * event pauses that queue and sends a token refresh on a separate fallback queue, and every failed
 * request is put back on the paused main queue. RefreshSuccessListener then resumes the main
 * queue, while RefreshFailureListener clears the stored credentials and cancels the queue's
 * requests. The refreshing flag, guarded by this object's lock, stops a second refresh from
 * starting while one is running.
 */
package app.ui;

import android.content.Context;

import com.evleno.crm.salesforce.api.AbstractSalesforceCall;
import com.evleno.session.SPEnvironment;

import de.greenrobot.event.EventBusException;

import okhttp3.OkHttpClient;

public final class AuthorizedRequestQueue extends RequestExecutor {
    private RequestExecutor fallbackQueue;
    private boolean refreshing;

    public AuthorizedRequestQueue(Context context, OkHttpClient client) {
        super(context, client);
        this.fallbackQueue = new RequestExecutor(context, client) {
            @Override
            protected final RequestQueue createRequestQueue(final Cache c, final Network n, final int t) {
                return super.createRequestQueue(c, n, 1);
            }
        };
        this.refreshing = false;
        // If registering with the event bus fails, the error is only logged, so construction still
        // completes.
        try {EventBus.getDefault().register(this, true);} catch (EventBusException ex) {Logger.info("Bus", ex.getMessage(), ex);}
    }

    @Override
    protected final RequestQueue createRequestQueue(final Cache c, final Network n, final int t) {
        return new RequestQueue(c, n, 2);
    }

    public final void onEvent(final AbstractSalesforceCall.SalesforceAuthorizationFailedEvent e) {
        synchronized (this) {
            if (!refreshing) {
                refreshing = true; requestQueue.pause();
                final SPEnvironment env = SessionManager.getInstance().getUserInfo().environment;
                final SalesforceTokenRefreshCall r = new SalesforceTokenRefreshCall(env.getProtocol(), env.getLabel());
                r.responseListener = new RefreshSuccessListener(this);
                r.errorListener = new RefreshFailureListener(this);
                r.retryPolicy = new DefaultRetryPolicy(5000, 0, 1f);
                // The refresh goes on the fallback queue because the main queue was just paused.
                fallbackQueue.requestQueue.add(r);
            }
        }
        e.requestToQueueAgain.cacheable = false;
        final int r = e.requestToQueueAgain.requestCode;
        e.requestToQueueAgain.requestCode = r;
        // The failed request is requeued with caching off and waits in the paused main queue until
        // a refresh succeeds.
        requestQueue.add(e.requestToQueueAgain);
    }
}
