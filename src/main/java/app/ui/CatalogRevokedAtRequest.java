package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Sets or clears the revocation time of a shared catalog and stores the time returned by the API
 * on the local share record.
 */
public final class CatalogRevokedAtRequest extends CacheableRequest {
  private final long localId;
  private final String catalogId;

  @Override
  protected String getApiPath() {
    // The fields filter limits the response to the id and revokedAt that parseResponse reads. For
    // id "42" the path is "catalogs/42.json?fields=id,revokedAt".
    return new StringBuilder()
        .append("catalogs/")
        .append(catalogId)
        .append(".json")
        .append("?fields=id,revokedAt")
        .toString();
  }

  @Override
  public Object parseResponse(Context ctx, ApiResponse with_response) {
    JsonObject body = ((JsonElement) with_response.body).getAsJsonObject();

    JsonObject displayObject = body.getAsJsonObject("response");
    String catalogId = JsonFields.getString(displayObject, "id");
    long revokedAt = UnreadSummary.parseDate(JsonFields.getString(displayObject, "revokedAt"));

    // The local record changes only when the response names the catalog this request was built
    // for. Any other response returns null.
    if (TextUtils.equals(catalogId, this.catalogId)) {
      ShowcaseShareWriter writer = new ShowcaseShareWriter(ctx, localId);
      ContentValues values = new ContentValues();
      values.put("sr_revoked_at", revokedAt);

      writer.updateReport(values);
      writer.close();

      return revokedAt;
    }

    return (Long) null;
  }

  /**
   * revokedAt is in milliseconds, so 1500000 is sent as 1500.
   */
  public CatalogRevokedAtRequest(long localId, String id, long revokedAt) {
    super(1);

    this.localId = localId;
    catalogId = id;

    // A non-positive time clears the revocation; the API expects seconds.
    if (revokedAt <= 0) params.put("revokedAt", "null");
    else params.put("revokedAt", revokedAt / 1000L);
  }
}
