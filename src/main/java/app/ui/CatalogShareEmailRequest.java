/*
 * Builds an API request that sends a catalog to a set of contacts. The constructor puts the
 * subject, message, type and optional copy-to-sender flag into the request parameters. The
 * recipients go into a "link" header built in getHeaders. The response body is ignored.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Map;

/** Responsible for sending a catalog to the recipients specified for this instance. */
public final class CatalogShareEmailRequest extends CacheableRequest {
  private final HashSet<String> contactIds;
  private final String catalogId;

  @Override
  protected String getApiPath() {
    return new StringBuilder()
        .append("catalogs/")
        .append(catalogId)
        .append(".json")
        .toString();
  }

  @Override
  public Object parseResponse(Context ctx, ApiResponse with_response) {
    // The response carries nothing this request uses, so the result is always null.
    return null;
  }

  @Override
  public Map<String, String> getHeaders() {
    Map<String, String> params = super.getHeaders();

    StringBuilder contacts = new StringBuilder();
    // Two ids "a" and "b" give <a>;rel="Contact",<b>;rel="Contact"; empty or null ids are skipped,
    // and the HashSet sets the order.
    for (String contactId : contactIds) {
      if (!TextUtils.isEmpty(contactId)) {
        contacts.append((contacts.length() > 0 ? "," : ""));
        contacts.append("<").append(contactId).append(">;rel=\"Contact\"");
      }
    }

    // With no usable ids the header is left out entirely.
    if (contacts.length() > 0) params.put("link", contacts.toString());

    return params;
  }

  public CatalogShareEmailRequest(
      String id,
      int candidates,
      HashSet<String> for_contacts,
      String using_subject,
      String using_note,
      boolean include_sender) {
    super(1);

    this.catalogId = id;
    this.contactIds = for_contacts;

    // A candidate count of 0 or 1 gives "single"; any larger count gives "multi".
    params.put("type", candidates > 1 ? "multi" : "single");
    params.put("subject", using_subject);
    params.put("message", using_note);

    if (include_sender)
      // Send a copy to the sender.
      params.put("sendToSelf", "true");
  }
}
