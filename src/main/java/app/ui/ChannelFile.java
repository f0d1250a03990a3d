/*
 * Maps a personal file asset to and from a JSON object and a database cursor. The constructor
 * marks every instance as personal and sets the "annotate" and "share" permission flags. toJson
 * writes the same keys that readFromJson reads, so a file written by one can be read back by the
 * other. Both readers fill in a preview URL when none is stored, deriving it from the file URL.
 */
package app.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Locale;

public final class ChannelFile extends Asset {

    public ChannelFile() {
        personal = true;
        permissions.flags.put("annotate", Boolean.TRUE);
        permissions.flags.put("share", Boolean.TRUE);
    }

    /** A file needs an id and an extension to have a local path. */
    public final boolean isValid() {
        // key holds the file extension, which readFromJson stores in lower case, so a file without
        // an extension is never valid.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key);
    }

    public final JsonObject toJson() {
        JsonObject json = new JsonObject();

        json.addProperty("identifier", id);
        TextHelper.addNullableProperty(json, "name", name);
        TextHelper.addNullableProperty(json, "displayName", displayName);
        json.addProperty("type", WeakIterableMap.BaseEntryIterator.categoryName(type));
        TextHelper.addNullableProperty(json, "posterImageID", posterImage);
        json.addProperty("size", size);
        TextHelper.addNullableProperty(json, "urlString", url);
        TextHelper.addNullableProperty(json, "previewURLString", previewUrl);
        TextHelper.addNullableProperty(json, "pdfViewFileUrlString", pdfViewUri);
        json.addProperty("pdfViewFileSize", pdfViewSize);
        TextHelper.addNullableProperty(json, "extension", key);

        return json;
    }

    @Override
    public final void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        // A stored preview URL is never overwritten. The "$" anchor replaces only a trailing
        // "/file", so ".../items/7/file" becomes ".../items/7/preview".
        if (TextUtils.isEmpty(previewUrl) && url.endsWith("/file")) {
            previewUrl = url.replaceAll("/file$", "/preview");
        }
    }

    public final void readFromJson(JsonObject json) {
        id = JsonFields.getString(json, "identifier");
        name = JsonFields.getString(json, "name");
        displayName = JsonFields.getString(json, "displayName");
        type = WeakIterableMap.BaseEntryIterator.categoryId(JsonFields.getString(json, "type"));
        posterImage = JsonFields.getString(json, "posterImageID");
        size = JsonFields.getLong(json, "size", 0);
        url = JsonFields.getString(json, "urlString");
        previewUrl = JsonFields.getString(json, "previewURLString");
        pdfViewUri = JsonFields.getString(json, "pdfViewFileUrlString");
        pdfViewSize = JsonFields.getLong(json, "pdfViewFileSize", 0);
        // Lower-casing with Locale.ENGLISH keeps the result independent of the device locale, so
        // "PDF" always becomes "pdf" and Turkish dotless-i rules do not apply.
        key = JsonFields.getString(json, "extension").toLowerCase(Locale.ENGLISH);

        // Every file read from JSON opens externally and is personal, whatever the JSON contains.
        openExternal = true;
        personal = true;

        if (TextUtils.isEmpty(previewUrl) && url.endsWith("/file")) {
            previewUrl = url.replaceAll("/file$", "/preview");
        }

        // pdfViewSize is always positive whenever a PDF view URL is present. A missing
        // "pdfViewFileSize" defaults to 0 and is raised to 1.
        if (!TextHelper.isEmpty(pdfViewUri) && pdfViewSize == 0) {
            pdfViewSize = 1;
        }
    }
}
