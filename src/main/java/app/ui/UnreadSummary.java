package app.ui;

import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.model.SPUserInfo;

import java.text.ParseException;
import java.util.Map;

import okhttp3.Request;

/**
 * Unread counters from the summary response. Missing fields become 0, and readAtDate is 0 when the
 * date is absent or cannot be parsed.
 */
public final class UnreadSummary {
    public int announcementsCount;

    public int showcaseUnreadCount;

    public int appBadgeCount;
    public long readAtDate;

    public UnreadSummary() {
        announcementsCount = 0;
        showcaseUnreadCount = 0;
        appBadgeCount = 0;
        readAtDate = 0L;
    }

    public UnreadSummary(JsonObject content) {
        announcementsCount = JsonFields.getInt(content, "announcementsCount", 0);
        showcaseUnreadCount = JsonFields.getInt(content, "showcaseUnreadCount", 0);
        appBadgeCount = JsonFields.getInt(content, "appBadgeCount", 0);
        readAtDate = parseDate(JsonFields.getString(content, "readAtDate"));
    }

    /**
     * Returns epoch milliseconds, or 0 for empty or unparseable input, so callers treat 0 as "no
     * date".
     */
    public static long parseDate(String date) {
        if (TextHelper.isEmpty(date))
            return 0L;
        try {
            AppState app = AppState.getInstance();
            // The thread-local formatter is created once on AppState and then reused.
            if (app.utcDateFormat == null)
                app.utcDateFormat = new DateFormatThreadLocal("yyyy-MM-dd'T'HH:mm:ssZZZZ");

            return app.utcDateFormat.get().parse(date).getTime();
        } catch (ParseException e) {
            Logger.warning("SPApiUtils", e.getMessage(), e);
            return 0L;
        }
    }

    /**
     * Map.put replaces any earlier value, so calling this twice leaves one of each header.
     */
    public static void addAuthHeaders(SPUserInfo user, Map<String, String> headers) {
        if (user != null && !TextUtils.isEmpty(user.apiKeyV3)) {
            String auth = "Bearer " + user.apiKeyV3;
            headers.put("Authorization", auth);
        }
        headers.put("X-Evleno-Id-Format", "DB");
        // The request date is in whole seconds, for example 12345678 ms becomes "12345".
        headers.put("X-Evleno-Client-Request-Date", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public static void addKeyHeaders(SPUserInfo user, String someKey, Map<String, String> headers) {
        // An explicit key takes precedence over the user's id. With neither, no key header is set.
        if (!TextUtils.isEmpty(someKey)) {
            headers.put("X-Evleno-Key", someKey);
        } else if (user != null && !TextUtils.isEmpty(user.apiKey))
            headers.put("X-Evleno-Key", user.apiKey);

        AppState app = AppState.getInstance();
        headers.put("X-Evleno-Cdn", "dynamic");
        headers.put("X-Evleno-Version", app.getUserAgent());
        // The device id is looked up once and cached on AppState for later requests.
        if (app.androidId == null)
            app.androidId = Settings.Secure.getString(app.appContext.getContentResolver(), "android_id");
        headers.put("X-Evleno-Dev-Id", app.androidId);
        headers.put("X-Evleno-Client-Request-Date", String.valueOf(System.currentTimeMillis() / 1000));
    }

    /**
     * Request.Builder.addHeader appends rather than replaces, so calling this twice duplicates
     * every header.
     */
    public static void addRequestHeaders(SPUserInfo user, Request.Builder request) {
        if (user != null && !TextUtils.isEmpty(user.apiKey))
            request.addHeader("X-Evleno-Key", user.apiKey);

        AppState app = AppState.getInstance();
        request.addHeader("X-Evleno-Version", app.getUserAgent());
        if (app.androidId == null)
            app.androidId = Settings.Secure.getString(app.appContext.getContentResolver(), "android_id");
        request.addHeader("X-Evleno-Dev-Id", app.androidId);
        request.addHeader("X-Evleno-Cdn", "dynamic");
        request.addHeader("X-Evleno-Client-Request-Date",
                String.valueOf(System.currentTimeMillis() / 1000));
    }
}
