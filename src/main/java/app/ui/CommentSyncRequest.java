/*
 * Pages through the general comment endpoint, which is not tied to one asset, and applies each
 * page to the comment provider. Parsable comments are bulk-inserted, and each deleted entry is
 * removed by its own asset id and comment id. A full page, measured by the larger of the two list
 * sizes, triggers deliverResult, and buildRequest yields the same query with the offset advanced
 * by limit. If anything was inserted or removed, one change notice on the provider's base URI
 * follows.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class CommentSyncRequest extends PagedApiRequest {

    private long since;
    private int offset;
    private int limit;

    public CommentSyncRequest() {
        redirected = true;
        setPagination(0, 0, 20);
    }

    /**
     * since is only added to params when it is positive; offset and limit are always sent, and
     * limit doubles as the full-page threshold.
     */
    public final void setPagination(final long since, final int offset, final int limit) {
        this.since = since;
        this.offset = offset;
        this.limit = limit;

        if (this.since > 0) {
            params.put("since", since);
        }
        params.put("offset", this.offset);
        params.put("limit", this.limit);
    }

    @Override
    protected final String getEndpoint() {
        return "comment";
    }

    @Override
    protected final com.evleno.volley.Request<?> buildRequest() {
        CommentSyncRequest request = new CommentSyncRequest();
        // Offset 40 with limit 20 produces the request for offset 60.
        request.setPagination(since, offset + limit, limit);

        return request;
    }

    @Override
    public final Object parseResponse(final Context ctx, final ApiResponse response) {
        int totalComments = 0;
        int totalDeletions = 0;
        boolean commentsHaveChanged = false;

        JsonObject responseObj = (JsonObject) response.body;
        if (responseObj.has("comments")) {
            JsonArray commentArr = responseObj.getAsJsonArray("comments");
            totalComments = commentArr.size();
            commentsHaveChanged |= saveComments(ctx, commentArr);
        }

        if (responseObj.has("deletedComments")) {
            int removedCount = 0;
            JsonArray commentArr = responseObj.getAsJsonArray("deletedComments");
            totalDeletions = commentArr.size();
            if (commentArr.size() > 0) {
                for (JsonElement element : commentArr) {
                    String commentId = element.getAsJsonObject().getAsJsonPrimitive("id").getAsString();
                    String assetId = element.getAsJsonObject().getAsJsonPrimitive("asset_id").getAsString();

                    // Each deletion is a separate delete call matched on both ids, so an entry
                    // naming a comment that is not stored locally removes nothing and adds 0.
                    removedCount += ctx.getContentResolver().delete(
                            CommentProvider.CONTENT_URI,
                            "comment_asset_id=? AND comment_id = ?",
                            new String[] { assetId, commentId });
                }
            }
            commentsHaveChanged = commentsHaveChanged | (removedCount > 0);
        }

        if (Math.max(totalDeletions, totalComments) >= limit) {
            // There are more comments available. Keep paging.
            deliverResult();
        }

        // This notice comes after any deliverResult call and covers inserts and deletes together.
        if (commentsHaveChanged) {
            ctx.getContentResolver().notifyChange(CommentProvider.CONTENT_URI, null);
        }

        return null;
    }

    /**
     * Returns true when at least one comment parsed and was handed to bulkInsert, whatever count
     * bulkInsert reports; elements that fail to convert are skipped.
     */
    private static boolean saveComments(final Context ctx, final JsonArray comments) {

        ArrayList<ContentValues> valuesToInsert = new ArrayList<ContentValues>(comments.size());
        for (JsonElement element : comments) {
            try {
                ContentValues commentValues = CommentsTable.toContentValues((JsonObject) element);
                valuesToInsert.add(commentValues);
            } catch (Exception e) {
                continue;
            }
        }

        if (!valuesToInsert.isEmpty()) {
            ctx.getContentResolver().bulkInsert(CommentProvider.CONTENT_URI, valuesToInsert.toArray(new ContentValues[0]));
            return true;
        }

        return false;
    }
}
