package app.ui;

import android.content.Context;
import android.text.TextUtils;

/**
 * Request on the asset with the given id; the response is ignored.
 *
 */
public final class NullResultAssetRequest extends JsonApiRequest {

    private final String assetId;

    public NullResultAssetRequest(String assetId) {
        // Same endpoint as AssetInfoRequest, but built with 3 instead of 0.
        super(3);
        this.assetId = assetId;

        if (TextUtils.isEmpty(this.assetId)) {
            throw new IllegalArgumentException("Asset Id cannot be empty");
        }
    }

    @Override
    protected final String getEndpoint() {
        return "asset/" + assetId;
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        // Always null, whatever the body.
        return null;
    }
}
