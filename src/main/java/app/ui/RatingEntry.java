/*
 * Gson model of one asset's rating; rating stays -1 when the JSON omits it.
 */
package app.ui;

import com.google.gson.annotations.SerializedName;

public class RatingEntry {

    @SerializedName("asset-id")
    public String assetId;

    @SerializedName("rating")
    public int rating = -1;

    @SerializedName("last-updated")
    public long lastUpdated;
}
