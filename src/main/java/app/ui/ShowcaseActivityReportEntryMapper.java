/*
 * Converts activity report entries between API JSON, entry objects and rows of
 * showcase_activity_report_entry. fromJson builds an entry from one API activity object.
 * toContentValues turns an entry into a row for the DAO's insert. fillFromCursor reads a row back
 * into an entry. The last two use the same field-to-column pairing, so an entry written and read
 * back keeps its values, apart from the row id, which only the read fills in.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evleno.showcasereports.model.ShowcaseActivityReportEntry;

public final class ShowcaseActivityReportEntryMapper {
  /**
   * Query projection for entry cursors; "_id" is qualified with the scare alias.
   */
  public static final String[] columns =
      new String[] {
        "scare._id",
        "scare_showcase_activity_report_id",
        "scare_type",
        "scare_logged_at",
        "scare_duration",
        "scare_showcase_asset_evleno_id",
        "scare_asset_id",
        "scare_asset_name",
        "scare_asset_type",
        "scare_actor_contact_id",
        "scare_actor_summary",
        "scare_subject_contact_ids",
        "scare_subject_summary",
        "sa_page"
      };

  /**
   * The row id column is not written, so SQLite assigns it on insert.
   */
  public static final ContentValues toContentValues(ShowcaseActivityReportEntry from) {
    ContentValues values = new ContentValues();

    values.put("scare_showcase_activity_report_id", from.endTime);
    values.put("scare_type", from.eventType);
    values.put("scare_logged_at", from.duration);
    values.put("scare_duration", from.size);
    values.put("scare_showcase_asset_evleno_id", from.action);
    values.put("scare_asset_id", from.userName);
    values.put("scare_asset_name", from.userEmail);
    values.put("scare_asset_type", from.note);
    values.put("scare_actor_contact_id", from.ipAddress);
    values.put("scare_actor_summary", from.userAgent);
    values.put("scare_subject_contact_ids", from.location);
    values.put("scare_subject_summary", from.device);

    return values;
  }

  public static final void fillFromCursor(ShowcaseActivityReportEntry to, Cursor cursor) {
    // startTime receives the row id, and endTime receives the owning report id.
    to.startTime = CursorUtils.getLong(cursor, "_id");
    to.endTime = CursorUtils.getLong(cursor, "scare_showcase_activity_report_id");
    to.eventType = CursorUtils.getInt(cursor, "scare_type");
    to.duration = CursorUtils.getLong(cursor, "scare_logged_at");
    to.size = CursorUtils.getLong(cursor, "scare_duration");
    to.action = CursorUtils.getString(cursor, "scare_showcase_asset_evleno_id");
    to.userName = CursorUtils.getString(cursor, "scare_asset_id");
    to.userEmail = CursorUtils.getString(cursor, "scare_asset_name");
    to.note = CursorUtils.getString(cursor, "scare_asset_type");
    to.ipAddress = CursorUtils.getString(cursor, "scare_actor_contact_id");
    to.userAgent = CursorUtils.getString(cursor, "scare_actor_summary");
    to.location = CursorUtils.getString(cursor, "scare_subject_contact_ids");
    to.device = CursorUtils.getString(cursor, "scare_subject_summary");
  }

  public static final ShowcaseActivityReportEntry fromJson(JsonObject main) {
    ShowcaseActivityReportEntry entry = new ShowcaseActivityReportEntry();

    // The type string selects the event code below and decides whether an asset object id is read.
    String type = JsonFields.getString(main, "type");

    // Maps the API activity type to the stored type code; 0 marks an unsupported type.
    int eventType;
    switch (type) {
      case "contactsessionasset/viewed":
        eventType = 2;
        break;
      case "onlinecatalog/viewed":
        eventType = 1;
        break;
      case "onlinecatalog/reshared":
        eventType = 3;
        break;
      case "session/sent_catalog":
        eventType = 4;
        break;
      case "onlinecatalog/shared":
        eventType = 5;
        break;
      case "onlinecatalog/revoked":
        eventType = 6;
        break;
      case "onlinecatalog/unrevoked":
        eventType = 7;
        break;
      case "contactsessionasset/download":
        eventType = 8;
        break;
      case "onlinecatalog/opened_email":
        eventType = 9;
        break;
      default:
        eventType = 0;
    }

    entry.eventType = eventType;

    // Only asset activities, such as "contactsessionasset/viewed", carry an objectId, which is
    // stored in action.
    if (type.startsWith("contactsessionasset/")) {
      entry.action = JsonFields.getString(main, "objectId");
    }

    JsonElement elementActor = main.get("contactActor");
    if (elementActor != null && elementActor.isJsonObject()) {
      JsonObject actor = (JsonObject) elementActor;
      // The actor's display text is the joined first and last name, or the email address when that
      // join is empty.
      entry.ipAddress = JsonFields.getString(actor, "id");

      String firstName = JsonFields.getString(actor, "firstName");
      String lastName = JsonFields.getString(actor, "lastName");
      String email = JsonFields.getString(actor, "emailAddress");
      String fullName = DisplayNames.join(firstName, lastName);
      entry.userAgent = TextUtils.isEmpty(fullName) ? email : fullName;
    }

    JsonElement elementAssets = main.get("assets");
    if (elementAssets != null && elementAssets.isJsonObject()) {
      JsonObject assets = elementAssets.getAsJsonObject();
      // Only the first asset in the list is used; an empty list leaves the asset fields unset.
      JsonArray assetsList = assets.getAsJsonArray("items");

      if (assetsList.size() > 0) {
        JsonObject asset = assetsList.get(0).getAsJsonObject();

        entry.userName = JsonFields.getString(asset, "standardId");
        entry.userEmail = JsonFields.getString(asset, "name");
        entry.note = JsonFields.getString(asset, "filetype");
      }
    }

    JsonElement elementStartedAt = main.get("startedAt");
    if (elementStartedAt != null && elementStartedAt.isJsonPrimitive()) {
      entry.duration = UnreadSummary.parseDate(elementStartedAt.getAsString());
      // Both times must be positive before a length is computed: start and end values 90,000 apart
      // give a size of 90.
      if (entry.duration > 0L) {
        long endedAt = UnreadSummary.parseDate(JsonFields.getString(main, "endedAt"));
        if (endedAt > 0L) entry.size = (endedAt - entry.duration) / 1000L;
      }
    }

    JsonElement elementContacts = main.get("contacts");
    if (elementContacts != null && elementContacts.isJsonObject()) {
      JsonObject contacts = elementContacts.getAsJsonObject();
      JsonArray contactsList = contacts.getAsJsonArray("items");

      StringBuilder uuids = new StringBuilder();
      StringBuilder names = new StringBuilder();
      for (JsonElement item : contactsList) {
        JsonObject actor = (JsonObject) item;

        uuids.append((uuids.length() > 0 ? "," : "")).append(JsonFields.getString(actor, "id"));

        String firstName = JsonFields.getString(actor, "firstName");
        String lastName = JsonFields.getString(actor, "lastName");
        String email = JsonFields.getString(actor, "emailAddress");
        String fullName = DisplayNames.join(firstName, lastName);

        names.append((names.length() > 0 ? ", " : ""))
            .append(TextUtils.isEmpty(fullName) ? email : fullName);
      }

      entry.location = uuids.toString();
      entry.device = names.toString();
    }

    return entry;
  }
}
