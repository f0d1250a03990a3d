/*
 * Sends one asset's rating, with a seconds-based timestamp, to 'asset/<assetId>'. Once the server
 * answers, it marks that asset's local rating as synced through AssetProvider and records the sync
 * time.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class RatingSyncTask extends JsonApiRequest {

    private final String assetId;

    @Override
    public Object parseResponse( final Context context, final ApiResponse response )
    {
        final ContentValues values = new ContentValues();
        values.put("asset_rating_synced", 1);
        // Dividing milliseconds by 1000 gives Unix seconds, matching the timestamp sent with the
        // request: 1700000000123 becomes 1700000000.
        values.put("asset_rating_updated_timestamp", System.currentTimeMillis() / 1000);

        final Uri uri = AssetProvider.buildAssetUri( assetId );
        // No selection is passed, so the asset URI alone chooses the row to update.
        context.getContentResolver().update( uri, values, null, null );

        return null;
    }

    public RatingSyncTask( final String assetId, final int rating)
    {
        super( 1 );
        this.assetId = assetId;

        params.put("rating", rating);
        params.put("timestamp", System.currentTimeMillis() / 1000);
    }

    @Override
    protected String getEndpoint() {
        return "asset/"+this.assetId;
    }
}
