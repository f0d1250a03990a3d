package app.ui;

import com.evleno.session.SPEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client, and the environment that calls go to while no user is signed in.
 */
public final class OkHttpUtils {
    private static OkHttpClient client;
    private static SPEnvironment environment;

    private OkHttpUtils() {
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static synchronized void setEnvironment(SPEnvironment newEnvironment) {
        environment = newEnvironment;
    }

    public static synchronized SPEnvironment getEnvironment() {
        return environment;
    }
}
