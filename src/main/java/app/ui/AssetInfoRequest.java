/*
 * Builds a request for one asset at the endpoint asset/<id> and rejects a null or empty id in the
 * constructor. The response body is cast to a JsonObject and wrapped in an Asset.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

/**
 * Returns the json for the asset with the given id.
 *
 */
public final class AssetInfoRequest extends JsonApiRequest<Asset> {

    private final String assetId;

    public AssetInfoRequest(String assetId) {
        super(0);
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
    public final Asset parseResponse(Context context, ApiResponse response) {
        return new Asset((JsonObject) response.body);
    }
}
