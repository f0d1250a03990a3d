/*
 * Builds an API request that sends the wanted push-notification setting for one catalog as the
 * parameter "pushNotificationsEnabled". It then reads back the catalog id and the setting from the
 * response. When the id matches, it writes the setting as 1 or 0 into the local share record with
 * the row id localId.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Turns push notifications of a shared catalog on or off and stores the setting returned by the
 * API on the local share record.
 */
public final class CatalogPushNotificationsRequest extends CacheableRequest {
  private final long localId;
  private final String catalogId;

  @Override
  protected String getApiPath() {
    // For the id "abc" this yields "catalogs/abc.json?fields=id,pushNotificationsEnabled", so the
    // response carries only the two fields that parseResponse reads.
    return new StringBuilder()
        .append("catalogs/")
        .append(catalogId)
        .append(".json")
        .append("?fields=id,pushNotificationsEnabled")
        .toString();
  }

  @Override
  public Object parseResponse(Context ctx, ApiResponse with_response) {
    JsonObject body = ((JsonElement) with_response.body).getAsJsonObject();

    JsonObject displayObject = body.getAsJsonObject("response");
    String catalogId = JsonFields.getString(displayObject, "id");
    // Stays true when the response object is absent or the field is missing or is not a primitive.
    boolean isAllowed = true;
    JsonElement elementAllowed = null;
    if (displayObject != null
        && (elementAllowed = displayObject.get("pushNotificationsEnabled")) != null
        && elementAllowed instanceof JsonPrimitive) {
      isAllowed = elementAllowed.getAsBoolean();
    }

    // The local record is written only when the returned id equals the requested one; otherwise
    // the result is null and nothing is stored.
    if (TextUtils.equals(catalogId, this.catalogId)) {
      ShowcaseShareWriter writer = new ShowcaseShareWriter(ctx, localId);
      ContentValues values = new ContentValues();
      values.put("sr_push_notifications_enabled", isAllowed ? 1 : 0);

      writer.updateReport(values);
      writer.close();

      return isAllowed;
    }

    return (Long) null;
  }

  public CatalogPushNotificationsRequest(long localId, String id, boolean isEnabled) {
    super(1);

    this.localId = localId;
    catalogId = id;

    params.put("pushNotificationsEnabled", isEnabled ? "true" : "false");
  }
}
