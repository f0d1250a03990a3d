/*
 * Holds per-asset flags and static helpers that decide asset visibility and preview availability
 * and that persist a like. A like is written through the content resolver first. Only when at
 * least one row changes are the in-memory asset, analytics and the rating sync job updated.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evleno.content.asset.model.Asset;

import java.util.Set;

/**
 * The five flags are set only by the five-argument constructor; the no-argument constructor leaves
 * every flag false.
 */
public final class AssetHelper {
    public boolean liked;
    private boolean personal;
    public boolean canView;
    public boolean canEdit;
    public boolean canShare;

    public AssetHelper() {
    }

    /**
     * Returns true only for type 3 assets whose extension is not pdf, compared without case, and
     * that have a non-empty PDF view URL. For example, type 3 with extension "docx" and a URL
     * gives true, while extension "PDF" gives false.
     */
    public static final boolean hasPdfPreview(Asset asset) {
        if (asset.getType() == 3) {
            if ("pdf".equalsIgnoreCase(asset.getExtension())) {
                return false;
            } else {
                return !TextUtils.isEmpty(asset.getPdfViewUrl());
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false for an empty asset or when the update touches no row. In both cases the asset
     * object, analytics and the sync job are left untouched.
     */
    public static final boolean updateRating(Context context, Asset asset, boolean liked) {
        if (!asset.isEmpty()) {
            ContentValues values = new ContentValues();
            // A like is stored as rating 5 and an unlike as 0.
            values.put("asset_rating", liked ? 5 : 0);
            // Clears the synced flag so the changed rating counts as not yet synced.
            values.put("asset_rating_synced", 0);
            // The timestamp is stored in whole seconds, not milliseconds.
            values.put("asset_rating_updated_timestamp", System.currentTimeMillis() / 1000);
            Uri uri = Uri.withAppendedPath(AssetProvider.contentUri, asset.getId());

            if (context.getContentResolver().update(uri, values, null, null) > 0) {
                // The in-memory state changes only after the provider confirms the write, so it
                // never disagrees with the stored row.
                asset.setLiked(liked);
                AppHelper.trackAssetLiked(asset.getType(), asset.getExtension(), asset.isPersonal(), liked);
                SyncRatingsJob.Scheduler.schedule();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public AssetHelper(boolean liked, boolean personal, boolean canView, boolean canEdit, boolean canShare) {
        this.liked = liked;
        this.personal = personal;
        this.canView = canView;
        this.canEdit = canEdit;
        this.canShare = canShare;
    }

    /**
     * Type 11 is hidden when flag is set. Types 4, 8, 9, 10 and 11 are otherwise always shown. Any
     * other asset is shown only if its id is in assetIds.
     */
    public static boolean shouldShow(Set<String> assetIds, app.ui.Asset asset, boolean flag) {
        if (asset.getType() == 11 && flag) {
            return false;
        } else {
            switch (asset.getType()) {
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                    return true;
                default:
                    return assetIds.contains(asset.getId()) ? true : false;
            }
        }
    }
}
