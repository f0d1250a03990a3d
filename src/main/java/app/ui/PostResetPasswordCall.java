/*
 * Sends a password reset request to login/resetPassword with the user name, the instance URL and a
 * token. parseResponse accepts only a body whose success field is true, and otherwise throws the
 * server's notification message as an SPApiVolleyError.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.api.exceptions.SPApiVolleyError;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public final class PostResetPasswordCall extends JsonApiRequest {
    @Override protected final String getEndpoint() {
        return "login/resetPassword";
    }

    public PostResetPasswordCall(final String emailAddress, final String instanceUrl) {
        super(1);
        params.put("username", emailAddress);
        params.put("org", instanceUrl);
        try {
            // The token is the SHA-1 hex of the email followed by a fixed suffix. If hashing
            // fails, a warning is logged and the request goes out without a token.
            String decrypt = emailAddress + "SALT_PLACEHOLDER";
            String encrypted = Encoding.sha1Hex(decrypt);
            params.put("token", encrypted);
        } catch (final NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Logger.warning("PostResetPasswordCall", e.getMessage(), e);
        }
    }

    @Override public final Object parseResponse(final Context context, final ApiResponse response) {
        final JsonElement json = (JsonElement) response.body;
        final JsonObject result = json.getAsJsonObject();

        // Success stays false unless a success field is present as a JSON primitive that reads as
        // true.
        boolean success = false;
        if (result != null) {
            JsonElement element = result.get("success");
            if (element != null && element instanceof JsonPrimitive) {
                success = element.getAsBoolean();
            }
        }
        if (!success) {
            // For example, {"success":false,"notification":{"message":"Bad"}} throws with the
            // message Bad.
            final JsonObject jsonNotification = json.getAsJsonObject().getAsJsonObject("notification");
            final String error = JsonFields.getString(jsonNotification, "message");
            throw sneakyThrow(new SPApiVolleyError(error));
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
