/*
 * Blocks a sync thread until a fixed set of content requests has finished. await queues four
 * requests, plus a fifth when the user's personal content flag is set, then waits on lock; each
 * success counts pendingCount down, and the response that reaches zero sets succeeded and
 * notifies. Any error notifies at once with succeeded false, except that the personal content
 * request routes through errorHandler, where a 404 or 403 counts down like a success. The object
 * listens to its own requests, so succeeded, lock and pendingCount are shared between the caller
 * and the response threads.
 */
package app.ui;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.concurrent.atomic.AtomicInteger;

public final class ContentRequestWaiter implements Response.ResponseListener, Response.ErrorListener {
    /**
     * Starts false; set true only when the count reaches zero, and false by any error that ends
     * the wait.
     */
    boolean succeeded = false;
    final Object lock = new Object();
    private final Response.ResponseListener successListener = this;
    private final Response.ErrorListener errorListener = this;
    private final V3ApiClient settings;
    private final SessionSource dataSource;
    private final CancelFlag reporter;
    /**
     * Requests still outstanding. Example with personal content: set to 4, raised to 5, and the
     * fifth answer takes it from 1 to 0, which ends the wait with success.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private final Response.ErrorListener errorHandler;

    public ContentRequestWaiter(SessionSource dataSource, V3ApiClient apiClient, CancelFlag reporter) {
        this.errorHandler = new Response.ErrorListener() {
            @Override
            public final void onError(VolleyError volleyError) {
                // A 404 or 403 still counts as a finished request
                if (volleyError.networkResponse == null || (volleyError.networkResponse.statusCode != 404 && volleyError.networkResponse.statusCode != 403)) {
                    succeeded = false;
                    synchronized (lock) {
                        lock.notify();
                    }
                } else if (pendingCount.decrementAndGet() <= 0) {
                    succeeded = true;
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        };
        this.dataSource = dataSource;
        this.settings = apiClient;
        this.reporter = reporter;
    }

    public final boolean await() {
        Request orgRequest;
        Request assetRequest;
        Request profileRequest;
        RequestExecutor executor = this.settings;
        // Starts the request queue with the client's app context on every call, before anything is
        // queued.
        executor.requestQueue.start(executor.appContext);
        // Held from before the first request until wait releases it: no answer can notify before
        // the wait begins.
        synchronized (this.lock) {
        // Four fixed requests, or five when personal content is enabled. The count is set before
        // anything is queued so early responses count down from the full total.
        this.pendingCount.set(4);
        boolean personalContentEnabled = this.dataSource.getUserInfo().featureFlags.personalContentEnabled;
        if (personalContentEnabled) {
            this.pendingCount.incrementAndGet();
        }
        orgRequest = new OrganisationCall();
        assetRequest = new AssetJsonRequest();
        profileRequest = new ProfileJsonCall();
        Request fieldsRequest = new CrmFieldsRequest(this.dataSource.getUserInfo().salesforceAuthInfo.instanceId);
        enqueue(10, orgRequest);
        enqueue(12, assetRequest);
        enqueue(11, profileRequest);
        enqueue(13, fieldsRequest);
        if (personalContentEnabled) {
            Request personalContentRequest = new PersonalContentJsonCall();
            personalContentRequest.responseListener = this.successListener;
            // Uses errorHandler so a 404 or 403 does not fail the wait. This request gets no
            // EvlenoRetryPolicy.
            personalContentRequest.errorListener = this.errorHandler;
            RequestExecutor personalContentExecutor = this.settings;
            personalContentRequest.requestCode = 70;
            personalContentExecutor.requestQueue.add(personalContentRequest);
        }
        try {
            // An interrupt ends the wait, keeps the thread's interrupt status and returns false.
            this.lock.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        }
        return this.succeeded;
    }

    private <T> void enqueue(int requestCode, Request<T> request) {
        // Each of the four fixed requests gets a fresh retry policy and this object's own
        // listeners, so any error from them ends the wait as a failure.
        request.retryPolicy = new EvlenoRetryPolicy(120000);
        request.responseListener = this.successListener;
        request.errorListener = this.errorListener;
        RequestExecutor executor = this.settings;
        request.requestCode = requestCode;
        executor.requestQueue.add(request);
    }

    @Override
    public final void onResponse(Object response) {
        // Counts down outside the lock; only the callback that takes the count to zero or below
        // wakes the waiter.
        if (this.pendingCount.decrementAndGet() <= 0) {
            this.succeeded = true;
            synchronized (this.lock) {
                this.lock.notify();
            }
        }
    }

    @Override
    public final void onError(VolleyError volleyError) {
        // Ends the wait as a failure however many requests are still pending.
        this.succeeded = false;
        synchronized (this.lock) {
            this.lock.notify();
        }
    }
}
