/*
 * Resolves a URI in the background into a UriResult holding a node and its asset, a folder path
 * with its channel, or a channel, and reports it to a weakly held listener. UriRequest splits the
 * URI into file, folder and profile names, and each non-empty name triggers its own lookup in
 * StructureProvider or ProfileProvider. Nodes are found by trying several slug columns in turn,
 * and a folder's ancestry is rebuilt by querying each prefix of its URI path. On the main thread,
 * a result with anything found goes to onResolved; otherwise an error string is chosen from the
 * request type.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.evleno.model.SPChannel;
import com.evleno.model.SPChannelNode;
import com.evleno.navigation.UriRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Processes incoming {@link Uri} and loads {@link UriResult} items of types:
 * <ol>
 * <li><b>Node</b></li>
 * <li><b>Asset</b></li>
 * <li><b>Channel</b></li>
 * </ol>
 */
public final class UriLoadTask extends AsyncTask<Uri, Void, UriResult> {
    @NonNull
    private final WeakReference<UriLoadListener> listenerRef;
    private final Context context;

    public UriLoadTask(Context context, @NonNull UriLoadListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
    }

    @Nullable
    @Override
    protected UriResult doInBackground(Uri[] uris) {
        return resolveUris(uris);
    }

    @Override
    protected void onPostExecute(UriResult routeResult) {
        if (listenerRef.get() == null) {
            return;
        }

        // asset is set only together with node, so checking node also covers asset lookups.
        if (routeResult != null
                && (routeResult.channel != null
                || routeResult.node != null
                || routeResult.pathNodes != null)) {
            listenerRef.get().onResolved(routeResult);
            return;
        }

        // requestType 1 gives folder_notfound and 3 gives channel_notfound; any other value, and a
        // null result (mapped to -1), gives asset_notfound.
        switch (routeResult != null ? routeResult.options.requestType : -1) {
            case 1:
                listenerRef.get().onError(com.evleno.R.string.folder_notfound);
                break;
            case 3:
                listenerRef.get().onError(com.evleno.R.string.channel_notfound);
                break;
            default:
                listenerRef.get().onError(com.evleno.R.string.asset_notfound);
                break;
        }
    }

    @Nullable
    private UriResult resolveUris(Uri[] uris) {
        // Only the first URI is resolved.
        if (uris.length <= 0 || uris[0] == null) {
            return null;
        }

        try {
            UriRequest request = new UriRequest(uris[0]);
            UriResult result = new UriResult(request);

            SPChannelNode node;
            if (!TextUtils.isEmpty(request.fileName)) {
                // this is a request for a specific node
                node = findNodeBySlug("s_asset_id", request.fileName);
                if (node != null) {
                    result.node = node;
                    result.asset = node.getAsset();
                }
            }
            if (!TextUtils.isEmpty(request.folderName)) {
                // this is a request for a folder inside a channel
                node = findNodeBySlug("s_id", request.folderName);
                if (node != null) {
                    try {
                        // The channel comes from the folder node's own channel id and is set only
                        // when the whole path resolves; if any level is missing, neither pathNodes
                        // nor channel is set.
                        result.pathNodes = buildPathNodes(node);
                        result.channel = findChannel(node.getChannelId());
                    } catch (IllegalArgumentException e) {
                        Logger.error("LoadUriTask", e.getMessage());
                    }
                }
            }
            if (!TextUtils.isEmpty(request.profileName)) {
                // this is a request for the whole actual channel
                SPChannel channel = findChannel(request.profileName);
                if (channel != null) {
                    result.channel = channel;
                }
            }
            return result;
        } catch (UriRequest.ParseException e) {
            Logger.error("LoadUriTask", e.getMessage());
            return null;
        }
    }


    @NonNull
    private ArrayList<SPChannelNode> buildPathNodes(final SPChannelNode item) {
        ArrayList<SPChannelNode> pathNodes = new ArrayList<>();
        Uri folderUri = Uri.parse(item.getUri());
        String channelId = ContentRouter.getProfileId(folderUri);
        List<String> pathSegments = folderUri.getPathSegments();
        StringBuilder itemBackstack = new StringBuilder();
        final int parts = pathSegments.size();
        itemBackstack.append("sp://profile/").append(channelId);
        for (int i = 1; i < parts; i++) {
            Cursor structureCursor = null;
            try {
                itemBackstack.append("/").append(pathSegments.get(i));
                structureCursor = context.getContentResolver()
                        .query(StructureProvider.SLUG_URI, null,
                                "s_uri= ?", new String[]{itemBackstack.toString()}, null);
                if (structureCursor != null && structureCursor.moveToFirst()) {
                    pathNodes.add(new SPChannelNode(structureCursor, null));
                } else {
                    // A single missing level aborts the whole path. resolveUris catches this
                    // exception and leaves the folder unresolved.
                    throw new IllegalArgumentException("Could not find structure item with uri: " + itemBackstack.toString());
                }
            } catch (Exception e) {
                Logger.error("LoadUriTask", e.getMessage(), e);
                throw new IllegalArgumentException("Could not find itemBackstack for item: " + item);
            } finally {
                // Each level's cursor is closed before the next prefix is queried.
                CursorUtils.closeQuietly(structureCursor);
            }
        }
        return pathNodes;
    }


    @Nullable
    private SPChannelNode findNodeBySlug(String assetIdSlug, String slug) {
        // Columns are tried as asset_slug, then s_slug, then the caller's column; the first match
        // wins.
        SPChannelNode item = queryNode("asset_slug", slug);
        if (item == null) {
            item = queryNode("s_slug", slug);
        }
        if (item == null) {
            item = queryNode(assetIdSlug, slug);
        }
        return item;
    }

    @Nullable
    private SPChannelNode queryNode(final String column, final String slug) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(StructureProvider.SLUG_URI,
                    null,
                    column + "=?",
                    new String[]{slug}, null);
            // Only the first matching row is used, and the cursor is closed as soon as the node is
            // built.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            return new SPChannelNode(cursor, new CollectionCursorModel(cursor));
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    @Nullable
    private SPChannel findChannel(final String channelId) {
        Cursor channelCursor = null;
        try {
            channelCursor = context.getContentResolver().query(ProfileProvider.ALL_URI, null,
                    "profile_id=?",
                    new String[]{channelId}, null);
            // Returns null when no profile row has this id; if several match, only the first is
            // used.
            if (channelCursor == null || !channelCursor.moveToFirst()) {
                return null;
            }
            SPChannel channel = new SPChannel();
            channel.fromCursor(channelCursor);
            return channel;
        } finally {
            CursorUtils.closeQuietly(channelCursor);
        }
    }

    public interface UriLoadListener {
        void onResolved(final UriResult result);

        /**
         * Receives a string resource id, not message text.
         */
        void onError(@StringRes int message);
    }
}
