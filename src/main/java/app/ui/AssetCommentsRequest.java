/*
 * Pages through one asset's comments and mirrors added comments and deletions from each response
 * into the comment provider. The constructor asks for the first page of 20. buildRequest clones
 * the request with the offset moved on by one page, and handleResponse calls deliverResult when a
 * page came back full. Inserts and deletions each send a change notice on the provider URI with
 * the asset id appended, but only when something was inserted or deleted.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class AssetCommentsRequest extends PagedApiRequest {

    private String assetId;
    private long since;
    private int offset;
    private int limit;

    public AssetCommentsRequest(final String assetId) {
        this.assetId = assetId;
        redirected = true;
        setPagination(0, 0, 20);
    }

    /**
     * since is only sent when it is positive, while offset and limit are always sent; limit is
     * also the full-page size that handleResponse checks against.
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
        return "asset/" + assetId + "/comments";
    }

    @Override
    protected final com.evleno.volley.Request<?> buildRequest() {
        // The next page keeps since and limit and moves offset on by limit, so offset 0 with limit
        // 20 yields a request for offset 20.
        AssetCommentsRequest request = new AssetCommentsRequest(this.assetId);
        request.setPagination(since, offset + limit, limit);

        return request;
    }

    @Override
    public final Object parseResponse(final Context ctx, final ApiResponse response) {
        return handleResponse(ctx, response);
    }

    private Void handleResponse(final Context ctx, final ApiResponse<JsonElement> response) {

        int totalComments = 0;
        int totalDeletions = 0;
        JsonObject responseObj = (JsonObject) response.body;
        if (responseObj.has("comments")) {
            JsonArray commentArr = responseObj.getAsJsonArray("comments");
            totalComments = commentArr.size();
            ArrayList<ContentValues> valuesToInsert = new ArrayList<ContentValues>(commentArr.size());
            for (JsonElement element : commentArr) {
                try {
                    ContentValues values = CommentsTable.toContentValues((JsonObject) element, assetId);
                    valuesToInsert.add(values);
                } catch (Exception e) {
                    // the comment could not be parsed to ContentValues, so we skip it.
                    continue;
                }
            }
            // An empty page, or one where no comment could be parsed, leaves the provider
            // untouched and sends no notice.
            if (!valuesToInsert.isEmpty()) {
                ctx.getContentResolver().bulkInsert(CommentProvider.CONTENT_URI, valuesToInsert.toArray(new ContentValues[0]));
                ctx.getContentResolver().notifyChange(Uri.withAppendedPath(CommentProvider.CONTENT_URI, assetId), null);
            }

        }

        if (responseObj.has("deletedComments")) {
            JsonArray commentArr = responseObj.getAsJsonArray("deletedComments");
            totalDeletions = commentArr.size();
            deleteComments(ctx, commentArr);
        }

        // Either list reaching the limit counts as a full page: with limit 20, 20 new comments and
        // 3 deletions give a max of 20 and paging continues, while 19 and 3 stop it.
        if (Math.max(totalDeletions, totalComments) >= limit) {
            // There are more comments available. Keep paging.
            deliverResult();
        }

        return null;
    }

    private void deleteComments(final Context ctx, final JsonArray commentArr) {
        if (commentArr.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            for (JsonElement element : commentArr) {
                if (i++ > 0) {
                    sb.append(",");
                }
                // sqlEscapeString wraps each id in single quotes and doubles any inner quotes, so
                // the ids can sit directly in the IN list while the asset id goes in as a bound
                // argument.
                sb.append(DatabaseUtils.sqlEscapeString(element.getAsJsonObject().getAsJsonPrimitive("id").getAsString()));
            }

            int deleted = ctx.getContentResolver().delete(
                    CommentProvider.CONTENT_URI,
                    "comment_asset_id=? AND comment_id IN (" + sb.toString() + ")",
                    new String[] { assetId });

            if (deleted > 0) {
                ctx.getContentResolver().notifyChange(Uri.withAppendedPath(CommentProvider.CONTENT_URI, assetId), null);
            }
        }

    }
}
