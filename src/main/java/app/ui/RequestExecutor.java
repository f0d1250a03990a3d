package app.ui;

import android.content.Context;

import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

import okhttp3.OkHttpClient;

public class RequestExecutor {

    public final Context appContext;
    public final RequestQueue requestQueue;
    private final Network network;

    public RequestExecutor(Context applicationContext, OkHttpClient okHttpClient) {
        // The application context is kept so the executor never holds on to an Activity.
        appContext = applicationContext.getApplicationContext();
        // Overridable hook. The default null falls back to the OkHttp stack.
        HttpStack stack = createCache();
        if (stack == null) stack = new OkHttpClientStack(okHttpClient);
        network = new BasicNetwork(stack);
        // The disk cache lives in "volley" under the app cache directory, and the queue uses 4
        // threads.
        requestQueue = createRequestQueue(new DiskBasedCache(new File(this.appContext.getCacheDir(), "volley"), (byte) 0), network, 4);
        requestQueue.start(this.appContext);
    }

    protected RequestQueue createRequestQueue(Cache cache, Network network, int threadPoolSize) {
        return new RequestQueue(cache, network, threadPoolSize);
    }

    public HttpStack createCache() {
        return null;
    }

    /**
     * Runs the request synchronously on the calling thread, bypassing the queue. Cancellation is
     * checked both before the network call and before parsing.
     */
    public final <T> T execute(Request<T> request) throws VolleyError {
        try {
            try {
                if (VolleyLog.DEBUG) {
                    request.logDebugInfo();
                }

                // If the request was cancelled already, do not perform the
                // network request.
                if (request.canceled) {
                    throw new VolleyError(true);
                }

                // Perform the network request.
                HttpResponse networkResponse = network.performRequest(request);

                // If the request was cancelled in the meantime, do not parse the response.
                if (request.canceled) {
                    throw new VolleyError(true);
                }

                // Parse the response and return its result.
                return request.parseNetworkResponse(appContext, networkResponse).result;
            } catch (VolleyError volleyError) {
                // Cancelled requests rethrow their error as is. Other errors pass through
                // decorateError first.
                throw request.canceled ? volleyError : request.decorateError(appContext, volleyError);
            }
        } catch (Throwable throwable) {
            // Every throwable, checked or not, is rethrown without being wrapped.
            throw sneakyThrow(throwable);
        }
    }

    /** Adds the params to the request, then runs it as execute does. */
    public final <T> T execute(Request<T> request, HashMap<String, Object> params) throws VolleyError {
        request.addParams(params);
        return execute(request);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
