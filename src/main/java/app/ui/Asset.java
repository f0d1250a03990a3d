/*
 * Models one asset in two directions: the JSON constructor and readFromCursor fill its fields, and
 * toContentValues writes them back under the same column names that readFromCursor reads, so a
 * stored row can be loaded again. Booleans are stored as 1 or 0, permissions as three keyed flags,
 * and locked pages as one comma-joined string. Only the JSON path builds tagValues and scales the
 * expiry. resolvePosterImage is a separate step that rewrites the poster name through a
 * PathResolver.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * An asset, read from JSON or from a cursor and written to content values.
 */
public class Asset {

    /**
     * Content values that pair this asset's id with each tag id; only the JSON constructor adds to
     * this list, and readFromCursor leaves it untouched.
     */
    public ArrayList<ContentValues> tagValues = new ArrayList<>();

    protected String id;

    protected String name;

    protected String displayName;

    public String description;

    /**
     * Numeric category produced by categoryId from the type string; toContentValues turns it back
     * into a name with categoryName.
     */
    protected int type;

    protected long size;

    protected String url;

    /**
     * Set from FileInfo.getFileExtension of name, in both loading paths; in the JSON path this
     * happens after name has been lowercased and rewritten.
     */
    protected String key;

    protected boolean openExternal;

    private String slug;

    private long downloadTimestamp;

    protected boolean personal;

    protected String posterImage;

    protected String previewUrl;

    /**
     * Zero when the JSON has no expiresAt; otherwise it holds the JSON value times 1000, and the
     * cursor path reads the stored value back without scaling it.
     */
    public long expireAt;

    protected String pdfViewUri;

    protected long pdfViewSize;

    public int pageCount;

    /**
     * Stays null after the default constructor; both loading paths replace the whole list.
     */
    public List<String> lockedPages;

    public boolean onlyShareEntireDocument;

    /**
     * Never null here: every constructor runs the default one, which creates it, and
     * readFromCursor writes into its flags map.
     */
    protected PermissionFlags permissions;

    /**
     * Sets defaults only; id, name and the other strings stay null until a loading path fills
     * them.
     */
    public Asset() {
        this.permissions = new PermissionFlags();

        this.posterImage = "";

        this.openExternal = false;

        this.personal = false;

        this.expireAt = 0L;

        this.onlyShareEntireDocument = false;
    }

    public Asset(JsonElement jsonElement) {
        this();

        // Anything other than a JSON object leaves the defaults from this() in place.
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            this.id = JsonFields.getString(asJsonObject, "id");
            // Lowercased with a fixed locale so the result doesn't depend on the device's locale;
            // with the next step, "My Deck/v2.PDF" becomes "my-space-deck-slash-v2.pdf".
            this.name = JsonFields.getString(asJsonObject, "name").toLowerCase(Locale.ENGLISH);

            // Replace characters that would otherwise break file paths.
            this.name = this.name.replaceAll("/", "-slash-").replaceAll(" ", "-space-");
            this.displayName = JsonFields.getString(asJsonObject, "display_name");
            this.size = JsonFields.getLong(asJsonObject, "size", 0L);
            this.url = JsonFields.getString(asJsonObject, "uri");
            this.key = FileInfo.getFileExtension(this.name);
            this.type = WeakIterableMap.BaseEntryIterator.categoryId(JsonFields.getString(asJsonObject, "type"));
            this.description = JsonFields.getString(asJsonObject, "description");
            this.posterImage = JsonFields.getString(asJsonObject, "poster-image");
            JsonElement openExternalElement;
            // Only a primitive open_external counts; a missing key, an object or an array gives
            // false.
            this.openExternal = (asJsonObject != null && (openExternalElement = asJsonObject.get("open_external")) != null && openExternalElement instanceof JsonPrimitive) ? openExternalElement.getAsBoolean() : false;
            this.slug = JsonFields.getString(asJsonObject, "slug");
            this.personal = false;
            // Example: expiresAt 1700000000 is kept as 1700000000000, and a missing key gives 0.
            this.expireAt = JsonFields.getLong(asJsonObject, "expiresAt", 0L) * 1000;
            this.previewUrl = JsonFields.getString(asJsonObject, "previewUrlString");
            this.pdfViewUri = JsonFields.getString(asJsonObject, "pdfViewFileUri");
            this.pdfViewSize = JsonFields.getLong(asJsonObject, "pdfViewFileSize", 0L);
            this.pageCount = JsonFields.getInt(asJsonObject, "pageCount", 0);
            this.downloadTimestamp = JsonFields.getLong(asJsonObject, "timestamp", 0L);
            // Only primitive entries are kept, as strings, so [3, "7", {}] gives ["3", "7"].
            ArrayList<String> arrayList = new ArrayList<>();
            if (asJsonObject != null) {
                JsonElement lockedPagesElement = asJsonObject.get("lockedPages");
                if (lockedPagesElement != null && (lockedPagesElement instanceof JsonArray)) {
                    for (JsonElement next : lockedPagesElement.getAsJsonArray()) {
                        if (next.isJsonPrimitive()) {
                            arrayList.add(next.getAsString());
                        }
                    }
                }
            }
            this.lockedPages = arrayList;
            JsonElement shareElement;
            this.onlyShareEntireDocument = (asJsonObject != null && (shareElement = asJsonObject.get("onlyShareEntireDocument")) != null && shareElement instanceof JsonPrimitive) ? shareElement.getAsBoolean() : false;
            // Without a permissions key, the flags stay as the default PermissionFlags left them.
            if (asJsonObject.has("permissions")) {
                this.permissions.loadFlags(asJsonObject.get("permissions"));
            }
            if (asJsonObject.has("tags")) {
                // Each primitive tag gives one row; entries that aren't primitives are skipped.
                for (JsonElement tagElement : asJsonObject.getAsJsonArray("tags")) {
                    if (tagElement instanceof JsonPrimitive) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("assettags_asset_id", this.id);
                        contentValues.put("assettags_tag_id", tagElement.getAsString());
                        this.tagValues.add(contentValues);
                    }
                }
            }
        }
    }

    /**
     * Each call passes the current value, so a second call resolves the already resolved name
     * again.
     */
    public final void resolvePosterImage(PathResolver pathResolver) {
        this.posterImage = pathResolver.resolveName(this.posterImage);
    }

    /**
     * Fills this object in place from the cursor's current row; tagValues is not touched.
     */
    public void readFromCursor(Cursor cursor) {
        this.id = CursorUtils.getString(cursor, "asset_id");
        this.name = CursorUtils.getString(cursor, "asset_name");
        this.displayName = CursorUtils.getString(cursor, "asset_displayname");
        this.size = CursorUtils.getLong(cursor, "asset_size");
        this.type = WeakIterableMap.BaseEntryIterator.categoryId(CursorUtils.getString(cursor, "asset_type"));
        this.url = CursorUtils.getString(cursor, "asset_url");
        this.description = CursorUtils.getString(cursor, "asset_description");
        // Any stored value other than 1 reads as false, which matches the 1 or 0 that
        // toContentValues writes.
        this.openExternal = CursorUtils.getInt(cursor, "asset_open_external") == 1;

        this.downloadTimestamp = CursorUtils.getLong(cursor, "asset_download_timestamp");
        this.posterImage = CursorUtils.getString(cursor, "asset_poster_image");
        this.slug = CursorUtils.getString(cursor, "asset_slug");

        this.personal = CursorUtils.getInt(cursor, "asset_is_personal") == 1;

        this.key = FileInfo.getFileExtension(this.name);

        // Read back as it was written, so a value already scaled by the JSON path isn't scaled
        // again.
        this.expireAt = CursorUtils.getLong(cursor, "asset_expire_at");
        this.previewUrl = CursorUtils.getString(cursor, "asset_preview_url");
        this.pdfViewUri = CursorUtils.getString(cursor, "asset_pdf_view_uri");
        this.pdfViewSize = CursorUtils.getLong(cursor, "asset_pdf_view_size");
        this.pageCount = CursorUtils.getInt(cursor, "asset_page_count");

        // Each permission column becomes a flag under the key that toContentValues reads back:
        // share, annotate and download.
        PermissionFlags sharePermissions = this.permissions;
        boolean canShare = CursorUtils.getInt(cursor, "asset_can_share") == 1;
        sharePermissions.flags.put("share", canShare);
        PermissionFlags annotatePermissions = this.permissions;
        boolean canAnnotate = CursorUtils.getInt(cursor, "asset_can_annotate") == 1;
        annotatePermissions.flags.put("annotate", canAnnotate);
        PermissionFlags downloadPermissions = this.permissions;
        boolean canDownload = CursorUtils.getInt(cursor, "asset_can_download") == 1;
        downloadPermissions.flags.put("download", canDownload);
        // Arrays.asList gives a fixed-size list; a stored "3,7" gives ["3", "7"], and an empty
        // string gives a list with one empty element.
        this.lockedPages = Arrays.asList(CursorUtils.getString(cursor, "asset_locked_pages").split(","));
        this.onlyShareEntireDocument = CursorUtils.getInt(cursor, "asset_only_share_entire_document") == 1;
    }

    /**
     * Builds one row for this asset; tagValues is not part of it.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("asset_id", this.id);
        contentValues.put("asset_type", WeakIterableMap.BaseEntryIterator.categoryName(this.type));
        contentValues.put("asset_name", this.name);
        // A null or empty display name falls back to name, as in getDisplayName.
        contentValues.put("asset_displayname", !TextUtils.isEmpty(this.displayName) ? this.displayName : this.name);
        contentValues.put("asset_description", this.description);
        contentValues.put("asset_size", Long.valueOf(this.size));
        contentValues.put("asset_open_external", Integer.valueOf(this.openExternal ? 1 : 0));
        contentValues.put("asset_poster_image", this.posterImage);
        contentValues.put("asset_url", this.url);
        contentValues.put("asset_download_timestamp", Long.valueOf(this.downloadTimestamp));
        contentValues.put("asset_slug", this.slug);
        contentValues.put("asset_preview_url", this.previewUrl);
        contentValues.put("asset_is_personal", Integer.valueOf(this.personal ? 1 : 0));
        contentValues.put("asset_expire_at", Long.valueOf(this.expireAt));
        contentValues.put("asset_pdf_view_uri", this.pdfViewUri);
        contentValues.put("asset_pdf_view_size", Long.valueOf(this.pdfViewSize));
        contentValues.put("asset_page_count", Integer.valueOf(this.pageCount));
        PermissionFlags sharePermissions = this.permissions;
        // A flag that was never set is written as 0, the same as false.
        contentValues.put("asset_can_share", Integer.valueOf((sharePermissions.flags.containsKey("share") ? sharePermissions.flags.get("share").booleanValue() : false) ? 1 : 0));
        PermissionFlags annotatePermissions = this.permissions;
        contentValues.put("asset_can_annotate", Integer.valueOf((annotatePermissions.flags.containsKey("annotate") ? annotatePermissions.flags.get("annotate").booleanValue() : false) ? 1 : 0));
        PermissionFlags downloadPermissions = this.permissions;
        contentValues.put("asset_can_download", Integer.valueOf((downloadPermissions.flags.containsKey("download") ? downloadPermissions.flags.get("download").booleanValue() : false) ? 1 : 0));
        String lockedPagesValue = "";
        // A comma goes before each value except the first: ["3","7"] gives "3,7", and ["3","3"]
        // gives "3,3".
        if (this.lockedPages != null) {
            int index = 0;
            for (String page : this.lockedPages) {
                if (index++ != 0) {
                    lockedPagesValue = new StringBuilder().append(lockedPagesValue).append(",").toString();
                }
                lockedPagesValue = new StringBuilder().append(lockedPagesValue).append(page).toString();
            }
        }
        // A null or empty list is stored as an empty string.
        contentValues.put("asset_locked_pages", lockedPagesValue);
        contentValues.put("asset_only_share_entire_document", Integer.valueOf(this.onlyShareEntireDocument ? 1 : 0));
        return contentValues;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isOpenExternal() {
        return this.openExternal;
    }

    /**
     * Same fallback as the asset_displayname column: name when displayName is null or empty.
     */
    public final String getDisplayName() {
        return !TextUtils.isEmpty(this.displayName) ? this.displayName : this.name;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getKey() {
        return this.key;
    }

    public final long getSize() {
        return this.size;
    }

    public final int getType() {
        return this.type;
    }

    public final String getPosterImage() {
        return this.posterImage;
    }

    public final PermissionFlags getPermissions() {
        return this.permissions;
    }

    public final boolean isPersonal() {
        return this.personal;
    }

    public final String getPreviewUrl() {
        return this.previewUrl;
    }

    public final String getPdfViewUri() {
        return this.pdfViewUri;
    }

    public final long getPdfViewSize() {
        return this.pdfViewSize;
    }

    @Override
    public String toString() {
        // The extension shown here comes from url, not from name.
        return new StringBuilder("SPAsset [").append(this.id).append(",").append(this.name).append(",")
                .append(this.type).append(",").append(FileInfo.getFileExtension(this.url)).append(" ]").toString();
    }
}
