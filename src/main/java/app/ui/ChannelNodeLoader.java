/*
 * Background loader that turns the rows at a content URI into channel nodes, caches the last list
 * and reloads when content under that URI changes. For each album row it runs a second query for
 * up to four child items. When the URI's last segment decodes to a personal channel, item nodes
 * without an asset id are left out. The content observer registered in the constructor is removed
 * in onReset, after which changes no longer trigger reloads.
 */
package app.ui;

import android.support.v4.content.Loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPAlbumChannelNode;
import com.evleno.model.SPChannelNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class ChannelNodeLoader extends AsyncLoader<List<SPChannelNode>> {
	private final Uri uri;

    private final String[] projection;
    private final String selection;

	private boolean skipEmptyItems;
	private List<SPChannelNode> nodes;
    /**
     * Column lookup shared by the node query and every album query; load is called on each cursor
     * before its rows are read.
     */
    final private CollectionCursorModel nodeColumns;
    private Loader<List<SPChannelNode>>.ForceLoadContentObserver contentObserver;

    @Override
    protected final void onReset() {
        super.onReset();
        cancelLoad();
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * After a reset, non-null results are dropped. Otherwise the list is cached and passed on only
     * while the loader is started.
     */
    @Override
    public final void deliverResult(List<SPChannelNode> data) {
        if (isReset() && data != null) {
            return;
        }

        this.nodes = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected final void onStartLoading() {
        // Cached nodes are handed out immediately so a restarted client sees data before any
        // reload finishes.
        if (this.nodes != null) {
            List<SPChannelNode> data = this.nodes;
            if (!isReset() || data == null) {
                this.nodes = data;
                if (isStarted()) {
                    super.deliverResult(data);
                }
            }
        }

        // A content change since the last start forces a reload, even when cached nodes were just
        // delivered. takeContentChanged also records that a reload is being processed.
        boolean changed = takeContentChanged();
        if (changed || this.nodes == null)
            forceLoad();
    }

    /**
     * Stopping cancels any load in progress. The cached list is kept for the next start.
     */
    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }



    /**
     * The observer is registered with descendants included, so changes to any URI below this one
     * force a reload. The last path segment is URL-decoded and parsed as a URI to decide whether
     * empty item nodes are skipped.
     */
    public ChannelNodeLoader(Context context, Uri uri, String selection) {
		super(context);
		this.uri = uri;
        this.selection = selection;
        this.projection = null;
        nodeColumns = new CollectionCursorModel();
		this.contentObserver = new ForceLoadContentObserver();
		this.context.getContentResolver().registerContentObserver(uri, true, contentObserver);

		try {
			Uri parsedUri = Uri.parse(URLDecoder.decode(this.uri.getLastPathSegment(), "UTF-8"));
			skipEmptyItems = ContentRouter.isPersonalChannel(parsedUri);
		}
		catch (UnsupportedEncodingException e) {
			skipEmptyItems = false;
		}
	}

	@Override
	public final List<SPChannelNode> loadInBackground() {
		return queryChannelNodes();
	}

	/**
	 * Exceptions from the query propagate to the loader framework; only the cursor is closed on
	 * the way out.
	 */
	private List<SPChannelNode> queryChannelNodes() {
		List<SPChannelNode> result = new ArrayList<>();
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(
					uri,
					projection,
					selection,
					null,
					null
			);
			if (cursor != null) {
				nodeColumns.load(cursor);
				while (cursor.moveToNext()) {
					String nodeType = CursorUtils.getString(cursor, nodeColumns.typeColumn);
					final SPChannelNode node;

					if (SPChannelNodeType.album.name().equals(nodeType)) {
						node = new SPAlbumChannelNode(cursor, nodeColumns);
						loadAlbumItems((SPAlbumChannelNode) node);
					}
					else {
						node = new SPChannelNode(cursor, nodeColumns);
						// The skip applies only to item nodes. Albums and other node types are
						// always added.
						if (skipEmptyItems && SPChannelNodeType.item.name().equals(nodeType)) {
							if (TextUtils.isEmpty(node.getAsset().getId())) continue;
						}
					}
					result.add(node);
				}
			}
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
		return result;
	}

	private void loadAlbumItems(SPAlbumChannelNode albumNode) {
		Cursor cursor = null;
		try {
			Uri albumUri = Uri.parse(albumNode.getUri());
			// The album URI is URL-encoded into one path segment under the collection URI, with
			// limit=4, for example COLLECTION_URI/<encoded album uri>?limit=4.
			Uri collectionUri =
					Uri.withAppendedPath(StructureProvider.COLLECTION_URI, URLEncoder.encode(albumUri.toString(), "UTF-8"))
							.buildUpon()
							.appendQueryParameter("limit", String.valueOf(4))
							.build();
			cursor = context.getContentResolver().query(
					collectionUri, // ContentUri
					projection, // projection
					selection, // selection
					null, // selection args
					null); // order
			// A null cursor leaves the album with no items; the finally block still runs.
			if (cursor == null) return;

			nodeColumns.load(cursor);
			while (cursor.moveToNext()) {
				SPChannelNode albumItem = new SPChannelNode(cursor, nodeColumns);
				albumNode.getItems().add(albumItem);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.warning(getClass().getSimpleName(), e.getMessage(), e);
		} finally {
			CursorUtils.closeQuietly(cursor);
		}
	}
}
