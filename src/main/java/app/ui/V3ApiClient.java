package app.ui;

import com.evleno.session.SPEnvironment;

import okhttp3.OkHttpClient;

/**
 * The app's API client: a RequestExecutor on the shared OkHttp client, kept in Holder.instance.
 */
public class V3ApiClient extends RequestExecutor {

    /** The client in use; created on first use, replaced when the environment changes. */
    public static final class Holder {
        public static V3ApiClient instance = new V3ApiClient(OkHttpUtils.getClient());
    }

    public V3ApiClient(OkHttpClient okHttpClient) {
        super(MainApplication.getInstance(), okHttpClient);
    }

    public static V3ApiClient getInstance() {
        return Holder.instance;
    }

    /** Points calls at the environment and replaces the client, stopping the old one's threads. */
    public static synchronized void init(SPEnvironment environment) {
        OkHttpUtils.setEnvironment(environment);
        V3ApiClient old = Holder.instance;
        Holder.instance = new V3ApiClient(OkHttpUtils.getClient());
        old.requestQueue.stop();
    }
}
