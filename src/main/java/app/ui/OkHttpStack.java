package app.ui;

import okhttp3.OkHttpClient;

public final class OkHttpStack extends V3ApiClient {
    public OkHttpStack(OkHttpClient okHttpClient) {
        super(okHttpClient);
    }

    // Always creates the queue with a single thread
    @Override
    protected final RequestQueue createRequestQueue(Cache cache, Network network, int threadPoolSize) {
        // Whatever pool size the caller asks for is ignored.
        return super.createRequestQueue(cache, network, 1);
    }
}
