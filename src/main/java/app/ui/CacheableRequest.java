package app.ui;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.api.v3.AbstractV3Request;

import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.Response;

public abstract class CacheableRequest<ReturnType> extends AbstractV3Request<JsonElement, ReturnType> {
    /**
     * Timestamps are read from the shared time settings store, which is built when the request is
     * constructed.
     */
    protected TimestampPrefs cache =
            new GetAnnouncementApiCall.SettingsStore(
                    MainApplication.getInstance(), SessionManager.getInstance()
            ).getTimeSettings();

    public CacheableRequest(int method) {
        super(method);
    }

    @Override
    public final ResponseParser<JsonElement> getResponseParser() {
        CacheableRequest<ReturnType> self = this;
        return new ResponseParser<JsonElement>() {
            @Override
            public final JsonElement parse(Response value) throws IOException {
                return parseJson(value);
            }

            private JsonElement parseJson(Response value) throws IOException {
                try {
                    return new JsonParser().parse(
                            new InputStreamReader(value.body().byteStream())
                    );
                } catch (JsonParseException e) {
                    // JSON syntax errors are rethrown as IOException, so callers handle a single
                    // error type.
                    throw new IOException(e);
                }
            }
        };
    }

    /**
     * A request with no cache key always counts as expired. A key never stamped (timestamp 0) is
     * expired too, and so is one older than 5 minutes (300000 ms).
     */
    public final boolean isCacheExpired() {
        String key = getCacheKey();
        if (!TextUtils.isEmpty(key)) {
            long lastUpdated = cache.getTimestamp(key);
            return lastUpdated <= 0 || System.currentTimeMillis() - lastUpdated > 5 * 60 * 1000L;
        }
        return true;
    }

    // The key is the base, followed by "-" and the suffix when there is one.
    @Override
    public final String getCacheKey() {
        String keyBase = getCacheKeyBase();
        String keySuffix = getCacheKeySuffix();

        // With an empty base the key is "" even if a suffix exists, so nothing is cached. For
        // example, base "users" with suffix "42" gives "users-42".
        if (TextUtils.isEmpty(keyBase))
            return "";
        StringBuilder sb = new StringBuilder(getCacheKeyBase());
        if (!TextUtils.isEmpty(keySuffix)) {
            sb.append("-");
            sb.append(keySuffix);
        }
        return sb.toString();
    }

    /**
     * Stamps the current time under the key. This does nothing when there is no key.
     */
    protected final void updateCache() {
        String key = getCacheKey();
        if (!TextUtils.isEmpty(key)) {
            cache.setTimestampNow(key);
        }
    }

    public String getCacheKeyBase() {
        return null;
    }

    public String getCacheKeySuffix() {
        return null;
    }
}
