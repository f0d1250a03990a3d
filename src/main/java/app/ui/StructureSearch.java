/*
 * Looks up channel nodes through the StructureProvider content provider. queryNode reads the first
 * row matching one column, the id or the slug. getAssetsInFolder uses it to find the folder, then
 * queries the collection URI built from that folder's URI and turns each row's asset into a
 * SearchResult. Each method closes its cursor in a finally block.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.exceptions.FolderNotFoundException;
import com.evleno.model.SPChannelNode;
import com.evleno.search.models.SearchResult;
import com.evleno.search.models.Tag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds channel nodes of the local content for the web apps' JavaScript bridge: a node by its id,
 * and the assets of a folder by its slug.
 */
public final class StructureSearch implements SearchService {
    private final Context context;

    /**
     * Keeps the application context rather than the given one; only its content resolver is used.
     */
    public StructureSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public SPChannelNode findNode(String nodeId) {
        return queryNode("s_id", nodeId);
    }

    /**
     * The folder's file nodes in their order, as search results; nodes without an asset are left
     * out.
     */
    @Override
    public List<SearchResult> getAssetsInFolder(List<? extends Tag> tags, String slug) throws FolderNotFoundException {
        SPChannelNode folder = queryNode("s_slug", slug);
        if (folder == null) {
            throw new FolderNotFoundException(slug);
        }
        List<SearchResult> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The folder's URI is URL-encoded, so it is appended as a single path segment of the
            // collection URI.
            Uri uri = Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(folder.getUri(), "UTF-8"));
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Column positions are resolved once for the cursor and shared by every row's node; a
            // null cursor yields an empty list.
            CollectionCursorModel columns = cursor == null ? null : new CollectionCursorModel(cursor);
            while (cursor != null && cursor.moveToNext()) {
                SPChannelNode node = new SPChannelNode(cursor, columns);
                if (node.getAsset() == null || node.getAsset().isEmpty()) {
                    continue;
                }
                SearchResult result = new SearchResult();
                result.asset = node.getAsset();
                result.id = node.getAsset().getId();
                result.name = node.getAsset().getDisplayName();
                result.extension = node.getAsset().getExtension();
                result.canShare = node.getAsset().canShare();
                result.expiresAt = node.getAsset().getExpiresAt();
                result.onlyShareEntireDocument = node.getAsset().isOnlyShareEntireDocument();
                results.add(result);
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, but the checked exception still has to be handled, and
            // it is reported as a missing folder.
            throw new FolderNotFoundException(slug);
        } finally {
            // Closes the cursor after a normal run and after an exception thrown inside the loop.
            CursorUtils.closeQuietly(cursor);
        }
        return results;
    }

    private SPChannelNode queryNode(String column, String value) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(StructureProvider.SLUG_URI, null, column + "=?", new String[]{value}, null);
            // No cursor or no matching row both give null, which getAssetsInFolder turns into
            // FolderNotFoundException.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The node is built while the cursor is still open; the finally block closes the
            // cursor only after the return value exists.
            return new SPChannelNode(cursor, new CollectionCursorModel(cursor));
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }
}
