/*
 * Posts one comment for an asset to that asset's comments endpoint. The comment text travels in
 * the request params set by the constructor. parseResponse treats a missing body, a missing or
 * non-primitive success field, or a false flag as failure and throws SPApiVolleyError. Otherwise
 * it stores the returned comment in the comment provider under the asset id and, if a URI was
 * given, sends a change notice for it.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.api.exceptions.SPApiVolleyError;

public final class AddCommentRequest extends JsonApiRequest {

    private String assetId;
    private Uri notifyUri;

    public AddCommentRequest(final String assetId, final Uri notifyUri, final String comment) {
        super(2);
        this.assetId = assetId;
        this.notifyUri = notifyUri;
        this.params.put("comment", comment);
    }

    @Override
    protected final String getEndpoint() {
        return "asset/" + assetId + "/comments";
    }

    @Override
    public final Object parseResponse(final Context ctx, final ApiResponse response) {
        JsonObject responseObj = (JsonObject) response.body;
        boolean success = false;
        if (responseObj != null) {
            JsonElement successElement = responseObj.get("success");
            if (successElement != null && successElement instanceof JsonPrimitive) {
                success = successElement.getAsBoolean();
            }
        }

        if (!success) {
            throw sneakyThrow(new SPApiVolleyError("Could not add comment!"));
        }

        // The server's copy of the comment is what gets stored, not the text that was sent.
        ContentValues values = CommentsTable.toContentValues(responseObj.getAsJsonObject("comment"), assetId);
        Uri newUri = Uri.withAppendedPath(CommentProvider.CONTENT_URI, values.getAsString("comment_asset_id"));
        ctx.getContentResolver().insert(newUri, values);

        // A null notifyUri skips this extra notice.
        if (notifyUri != null) {
            ctx.getContentResolver().notifyChange(notifyUri, null);
        }

        return null;
    }

    // Rethrows a checked error without declaring it on the overridden method.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
