/*
 * Requests the user record at user/<id> without authentication and turns the JSON body into
 * UserDetails with its feature flags. When the body is an object, parseResponse stores a non-empty
 * privacy policy URL in preferences reached through a reflectively loaded settings class. It then
 * asks PrivacyConsentEvaluator whether consent is current. A not-accepted or updated outcome is
 * thrown out of parseResponse as a privacy exception, and decorateError returns those two
 * exceptions unchanged.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonObject;
import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;
import com.evleno.login.model.UserDetails;
import com.evleno.model.FeatureFlags;
import com.evleno.volley.VolleyError;

public final class GetUserDetailsCall extends JsonApiRequest {
    private int userId;

    @Override protected final boolean isAuthRequired() {
        return false;
    }

    public GetUserDetailsCall(final int userId) {
        super(0);
        // A userId of 0 or less, such as -1, falls back to the id of the current session's user.
        this.userId = (userId > 0)
                ? userId
                : SessionManager.getSession().getUserInfo().userId;
    }

    @Override public final String getEndpoint() {
        return "user/" + userId;
    }

    @Override public final Object parseResponse(final Context context, final ApiResponse response) {
        final JsonObject json = (JsonObject) response.body;
        final FeatureFlags featureFlags = new FeatureFlags();
        featureFlags.readFromJson(json);

        final UserDetails result = new UserDetails(
                JsonFields.getString(json, "emailAddress"),
                JsonFields.getString(json, "userName"),
                JsonFields.getString(json, "contactName"),
                JsonFields.getString(json, "culture"),
                featureFlags);

        if (json != null) {
            // Absent timestamps become -1 and are passed to the evaluator as such.
            final long privacyPolicyAcceptedAt = JsonFields.getLong(json, "consentGivenAt", -1);
            final long privacyPolicyUpdatedAt = JsonFields.getLong(json, "privacyPolicyUpdatedAt", -1);
            final String privacyPolicyUrl = JsonFields.getString(json, "privacyPolicyUrl");
            // The URL is only saved when it is present and non-empty; otherwise the stored
            // preferences are left as they are.
            if (!TextHelper.isEmpty(privacyPolicyUrl)) {
                // The settings class is resolved at runtime.
                final Object settingsProvider;
                try {
                    // The settings class is built with the Context as its only constructor
                    // argument.
                    settingsProvider = ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4))
                            .getDeclaredConstructor(Context.class).newInstance(context);
                } catch (final Throwable e) {
                    // Reflection wraps errors thrown by the target, so the cause is unwrapped when
                    // there is one and rethrown unchecked.
                    final Throwable cause = e.getCause();
                    throw sneakyThrow(cause != null ? cause : e);
                }
                final UserSettingsPrefs prefs;
                try {
                    // The preferences object is fetched by invoking a no-argument method of the
                    // same class on the new instance.
                    prefs = (UserSettingsPrefs) ((Class<?>) ReflectiveLoader.resolve(11, '\0', 4))
                            .getMethod("\u02ca").invoke(settingsProvider);
                } catch (final Throwable e) {
                    final Throwable cause = e.getCause();
                    throw sneakyThrow(cause != null ? cause : e);
                }
                prefs.setPrivacyPolicyUrl(privacyPolicyUrl);
            }

            final PrivacyConsentEvaluator privacyEnforcer =
                    new PrivacyConsentEvaluator(featureFlags, privacyPolicyAcceptedAt, privacyPolicyUpdatedAt);
            final CallResult privacyCheckResult = privacyEnforcer.evaluate();
            // Accepted consent lets the parsed details through, and so does any CallResult other
            // than the three listed.
            if (privacyCheckResult instanceof PrivacyAcceptedResult) {
                // no-op
            } else if (privacyCheckResult instanceof PrivacyNotAcceptedResult) {
                throw sneakyThrow(new PostUserDetailForPrivacyPolicyCall.PrivacyNotAcceptedException());
            } else if (privacyCheckResult instanceof PrivacyUpdatedResult) {
                throw sneakyThrow(new PostUserDetailForPrivacyPolicyCall.PrivacyUpdatedException());
            }
        }
        return result;
    }

    @Override public final VolleyError decorateError(final Context context, final VolleyError error) {
        // Both privacy exceptions skip the superclass decoration, so callers can still recognise
        // them by type.
        if (error != null && error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyNotAcceptedException) {
            return error;
        } else if (error != null && error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyUpdatedException) {
            return error;
        }
        return super.decorateError(context, error);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure the cast checks nothing, so the given Throwable escapes as it is. The
        // method never returns, and its return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
