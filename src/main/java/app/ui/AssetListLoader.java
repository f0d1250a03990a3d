package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.ChannelNodesAssetContext;
import com.evleno.content.asset.model.CollectionAssetContext;
import com.evleno.content.asset.model.MultipleAssetsContext;
import com.evleno.content.asset.model.SingleAssetContext;

import java.util.List;

public final class AssetListLoader extends ListLoader<AssetContainer> {
    private final MultipleAssetsContext assetContext;
    private final Uri contentUri;
    private final CursorBinding cursorMapper;
    private final String selection;
    private final String sortOrder;

    public AssetListLoader(Context context, MultipleAssetsContext assetContext, boolean hideSensitite) {
        super(context);
        this.assetContext = assetContext;
        contentUri = this.assetContext.buildUri();

        if (assetContext instanceof ChannelNodesAssetContext) {
            cursorMapper = new CollectionCursorModel();
        } else if (assetContext instanceof CollectionAssetContext) {
            cursorMapper = new AssetCursor();
        } else if (assetContext instanceof SingleAssetContext) {
            cursorMapper = new AssetCursor();
        } else {
            // Other context types get no mapper, and createAssetContainer then receives null.
            cursorMapper = null;
        }

        // The current time is fixed when the loader is built, so an asset expiring later is still
        // shown until it is rebuilt.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append("asset_id IS NOT NULL");
        // asset_expire_at = 0 means the asset never expires.
        selectionBuilder.append(
                " AND (asset_expire_at=0 OR asset_expire_at>" + System.currentTimeMillis() +
                        ") "
        );
        if (hideSensitite) {
            selectionBuilder.append(" AND s_sensitive=0 ");
        }
        // Collection items marked removed are excluded, and collections are ordered by
        // coli_position. Other contexts use the provider's default order.
        if (assetContext instanceof CollectionAssetContext) {
            selectionBuilder.append(" AND coli_status<>'removed'");
        }
        selection = selectionBuilder.toString();

        sortOrder = assetContext instanceof CollectionAssetContext ?
                "coli_position ASC" : null;

        // Descendant URIs are not observed, only contentUri itself.
        context.getContentResolver().registerContentObserver(
                contentUri, false, observer
        );
    }

    @Override
    public final void loadItems(Context context, List<AssetContainer> target) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(contentUri, null, selection, null, sortOrder);
            if (cursorMapper != null)
                cursorMapper.load(c);
            // A null cursor throws here, which is logged and leaves target as it was. The cursor
            // is closed in every case.
            while (c.moveToNext()) {
                target.add(assetContext.createAssetContainer(c, cursorMapper));
            }
        } catch (Exception e) {
            Logger.error("MACL", e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(c);
        }
    }
}
