package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evleno.api.exceptions.SPApiVolleyError;
import com.evleno.api.v3.AbstractV3Request;
import com.evleno.model.SPUserInfo;
import com.evleno.session.SPEnvironment;
import com.evleno.volley.Request;
import com.evleno.volley.VolleyError;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

/**
 * The app's API client: a RequestExecutor on the shared OkHttp client, kept in Holder.instance.
 * When a V3 call is refused (401) it gets the user a new V3 key, holding its queue meanwhile, and
 * queues the refused call once more; when that fails it posts ApiV3RefreshFailedEvent.
 */
public class V3ApiClient extends RequestExecutor {

    /** The client in use; created on first use, replaced when the environment changes. */
    public static final class Holder {
        public static V3ApiClient instance = new V3ApiClient(OkHttpUtils.getClient());
    }

    private final Set<Request<?>> requeued = Collections.newSetFromMap(new WeakHashMap<Request<?>, Boolean>());

    public V3ApiClient(OkHttpClient okHttpClient) {
        super(AppContextHolder.getContext(), okHttpClient);
        EventBus.getDefault().register(this, false);
    }

    public static V3ApiClient getInstance() {
        return Holder.instance;
    }

    /** Points calls at the environment and replaces the client, stopping the old one. */
    public static synchronized void init(SPEnvironment environment) {
        OkHttpUtils.setEnvironment(environment);
        V3ApiClient old = Holder.instance;
        Holder.instance = new V3ApiClient(OkHttpUtils.getClient());
        EventBus.getDefault().unregister(old);
        old.requestQueue.stop();
    }

    /**
     * The call that gets the V3 key for the user's API key and e-mail: a form POST of apikey and
     * email to login/apikeyv3. The key it answers (apikeyv3) is stored as the user's.
     */
    public static BaseParamCall<String> createV3Request(String apiKey, String email) {
        BaseParamCall<String> call = new BaseParamCall<String>() {
            @Override
            public String getUrl() {
                SPUserInfo user = SessionManager.getInstance().getUserInfo();
                SPEnvironment environment = user != null && user.environment != null ? user.environment : OkHttpUtils.getEnvironment();
                return environment.getBaseUrl() + "login/apikeyv3";
            }

            @Override
            public String parseResponse(Context context, ApiResponse<JsonElement> response) throws VolleyError {
                String key = response.body != null && response.body.isJsonObject() ? JsonFields.getString(response.body.getAsJsonObject(), "apikeyv3") : null;
                if (TextUtils.isEmpty(key)) {
                    throw new SPApiVolleyError("No V3 key in the answer");
                }
                SPUserInfo user = SessionManager.getInstance().getUserInfo();
                user.apiKeyV3 = key;
                SPUserInfo.save(context, user);
                return key;
            }
        };
        call.params.put("apikey", apiKey);
        call.params.put("email", email);
        return call;
    }

    public final void onEvent(AbstractV3Request.ApiV3AuthFailedEvent event) {
        synchronized (this) {
            if (!requeued.add(event.requestToQueueAgain)) {
                return;
            }
            requestQueue.pause();
            try {
                SPUserInfo user = SessionManager.getInstance().getUserInfo();
                execute(createV3Request(user.apiKey, user.organisationAlias));
                requestQueue.add(event.requestToQueueAgain);
            } catch (VolleyError error) {
                Logger.warning("V3ApiClient", error.getMessage(), error);
                EventBus.getDefault().post(new AbstractV3Request.ApiV3RefreshFailedEvent());
            } finally {
                requestQueue.resume();
            }
        }
    }
}
