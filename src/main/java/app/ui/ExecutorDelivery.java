/*
 * Hands parsed responses and errors from the dispatcher threads to the thread of a given Handler,
 * where the request's listeners are called. Each post stamps the request and wraps it in a
 * ResponseDeliveryRunnable. That runnable delivers, then finishes the request in its queue unless
 * the response is intermediate, and finally runs any follow-up action, such as CacheDispatcher's
 * network re-queue.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.util.concurrent.Executor;

public final class ExecutorDelivery implements ResponseDelivery {
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        // Every command is posted to the handler, so deliveries run in the order of the handler's
        // message queue.
        this.executor = new Executor() {
            @Override // java.util.concurrent.Executor
            public final void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override // app.ui.ResponseDelivery
    public final void postResponse(Request<?> request, Response<?> response) {
        // delivered is set on the calling dispatcher thread before the post. NetworkDispatcher can
        // therefore see that the request already got a response even if the posted runnable has
        // not run yet.
        request.delivered = true;
        if (request.lastUsedTime == 0) {
            request.lastUsedTime = SystemClock.elapsedRealtime();
        }
        this.executor.execute(new ResponseDeliveryRunnable(request, response, null));
    }

    @Override // app.ui.ResponseDelivery
    public final void postResponseAndRun(Request<?> request, Response<?> response, Runnable runnable) {
        request.delivered = true;
        if (request.lastUsedTime == 0) {
            request.lastUsedTime = SystemClock.elapsedRealtime();
        }
        this.executor.execute(new ResponseDeliveryRunnable(request, response, runnable));
    }

    @Override // app.ui.ResponseDelivery
    public final void postError(Request<?> request, VolleyError error) {
        // Errors do not set delivered. They are wrapped in an error Response so the same runnable
        // handles both outcomes.
        if (request.lastUsedTime == 0) {
            request.lastUsedTime = SystemClock.elapsedRealtime();
        }
        this.executor.execute(new ResponseDeliveryRunnable(request, new Response(error), null));
    }

    final class ResponseDeliveryRunnable implements Runnable {
        private ExecutorDelivery outer;
        private final Request request;
        private final Response response;
        private final Runnable runnable;

        public ResponseDeliveryRunnable(Request request, Response response, Runnable runnable) {
            this.outer = ExecutorDelivery.this;
            this.request = request;
            this.response = response;
            this.runnable = runnable;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // A canceled request, or one with no response, only finishes it in its queue; no
            // listener is called.
            if (this.request.canceled) {
                if (this.request.requestQueue != null) {
                    this.request.requestQueue.finish(this.request);
                }
                SystemClock.elapsedRealtime();
            } else if (this.response == null) {
                if (this.request.requestQueue != null) {
                    this.request.requestQueue.finish(this.request);
                }
                SystemClock.elapsedRealtime();
            } else {
                // A null error means success: the result goes to deliverResponse, otherwise the
                // error goes to deliverError.
                if ((this.response.error == null ? 1 : 0) != 0) {
                    this.request.deliverResponse(this.response.result);
                } else {
                    this.request.deliverError(this.response.error);
                }
                // An intermediate response keeps the request open for a follow-up delivery, so it
                // is not finished yet.
                if (this.response.intermediate) {
                    if (this.request.lastUsedTime == 0) {
                        this.request.lastUsedTime = SystemClock.elapsedRealtime();
                    }
                } else {
                    if (this.request.requestQueue != null) {
                        this.request.requestQueue.finish(this.request);
                    }
                    SystemClock.elapsedRealtime();
                }
                // The follow-up runs after delivery and finishing, for errors too. It does not run
                // for canceled requests or a null response.
                if (this.runnable != null) {
                    this.runnable.run();
                }
            }
        }
    }
}
