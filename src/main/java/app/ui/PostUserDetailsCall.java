/*
 * Sends the user record at user/<id> with the device's Firebase push token and reads back the
 * user's details. parseUserDetails builds UserDetails, copies its fields and feature flags into
 * the session's user info and then broadcasts a login intent. getHeaders adds a notification
 * subscription header built from announcement settings read in the constructor. The class is open,
 * and featureFlags is protected so subclasses can reach the last parsed flags.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.announcements.api.GetAnnouncementApiCall;
import com.evleno.login.model.UserDetails;
import com.evleno.model.FeatureFlags;
import com.evleno.model.SPUserInfo;

import java.util.Map;

public class PostUserDetailsCall extends JsonApiRequest {
    private int userId;
    protected FeatureFlags featureFlags;
    private GeneralPreferences subscriptionState;

    @Override protected boolean isAuthRequired() {
        return false;
    }

    public PostUserDetailsCall(Context context) {
        // -1 makes the other constructor use the current session user's id.
        this(context, -1);
    }

    public PostUserDetailsCall(Context context, int userId) {
        super(1);
        this.userId = (userId > 0) ? userId : SessionManager.getSession().getUserInfo().userId;

        // Set Firebase registration id.
        final String registrationId = FirebaseInstanceId.getInstance().getToken();
        Logger.debug("PostUserDetailsCall", "Firebase registration id: " + registrationId);
        // The push fields are only sent when a non-empty token is available; without one the
        // request is still posted, just without them.
        if (!TextUtils.isEmpty(registrationId)) {
            MainApplication.getInstance();
            params.put("device_pn_id", registrationId);
            params.put("app_distr_type", "public");
        }

        // Settings are read once here, so getHeaders reflects their state at construction, not at
        // send time.
        subscriptionState = new GetAnnouncementApiCall.SettingsStore(context, SessionManager.getSession()).getSettings();
    }

    @Override public Object parseResponse(final Context context, final ApiResponse response) {
        return parseUserDetails(context, response);
    }

    public UserDetails parseUserDetails(Context context, ApiResponse<JsonElement> response) {
        JsonObject json = (JsonObject) response.body;
        featureFlags = new FeatureFlags();
        featureFlags.readFromJson(json);

        UserDetails result = new UserDetails(
                JsonFields.getString(json, "emailAddress"),
                JsonFields.getString(json, "userName"),
                JsonFields.getString(json, "contactName"),
                JsonFields.getString(json, "culture"),
                featureFlags);

        SPUserInfo userInfo = SessionManager.getSession().getUserInfo();
        userInfo.email = result.email;
        userInfo.username = result.username;
        userInfo.contactName = result.contactName;
        userInfo.culture = result.culture;
        // Flags are copied into the session's own object rather than shared with the result.
        userInfo.featureFlags.copyFrom(featureFlags);

        // The broadcast follows the session update so receivers see the new values, and only
        // holders of the named permission receive it.
        context.sendBroadcast(new Intent("com.evleno.broadcast.LOGIN"),
                "com.evleno.myexchange.permission.RECEIVE_BROADCASTS");
        return result;
    }

    @Override public String getEndpoint() {
        return "user/" + userId;
    }

    @Override public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();

        StringBuilder subscriptionNotifications = new StringBuilder();
        // The header lists every event type joined by commas, then the optional showcase entries.
        // With types a and b and only viewed set, it is a,b,showcase-viewed.
        subscriptionNotifications.append(StringUtils.join(",", ResultListener.NotificationTypes.EVENT_TYPES));
        if (subscriptionState.areShowcaseNotificationsViewed()) {
            subscriptionNotifications.append(",showcase-viewed");
        }
        if (subscriptionState.areShowcaseNotificationsReshared()) {
            subscriptionNotifications.append(",showcase-reshared");
        }
        headers.put("X_EVLENO_NOTIFICATION_SUBSCRIPTIONS", subscriptionNotifications.toString());

        return headers;
    }
}
