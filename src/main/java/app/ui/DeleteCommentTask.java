/*
 * Deletes one comment on the server through the endpoint comment/<id>. Only when the response's
 * success field reads true does it remove the matching local row and notify the given URI, so
 * watchers of that URI reload.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.api.exceptions.SPApiVolleyError;

import lombok.SneakyThrows;

public final class DeleteCommentTask extends JsonApiRequest {
    private String commentId;
    private Uri notificationUri;

    @SneakyThrows
    @Override
    public final Object parseResponse(Context context, ApiResponse response) throws SPApiVolleyError {
        JsonObject body = (JsonObject) response.body;
        JsonElement success;
        // Succeeds only if the body holds a success field that is a JSON primitive reading true; a
        // missing body or field fails.
        boolean result = body != null && (success = body.get("success")) != null
                && success instanceof JsonPrimitive && success.getAsBoolean();

        if (!result) {
            throw new SPApiVolleyError("Could not delete comment");
        }

        // Runs only after server success, so a failed delete leaves the local row in place.
        context.getContentResolver().delete(CommentProvider.CONTENT_URI, "comment_id=?", new String[] { commentId } );
        if (notificationUri != null) {
            context.getContentResolver().notifyChange(notificationUri, null);
        }
        return null;
    }

    public DeleteCommentTask(String commentId, Uri notificationUri) {
        super(3);
        this.commentId = commentId;
        this.notificationUri = notificationUri;
    }

    @Override
    protected final String getEndpoint() {
        return "comment/" + commentId;
    }
}
