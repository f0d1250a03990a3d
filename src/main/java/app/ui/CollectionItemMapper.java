/*
 * Maps a collection item between a database row, a server JSON object and the CollectionItem
 * model. toContentValues and fromCursor make the row round trip over the coli_* columns, and
 * fromCursor also reads the joined asset columns listed in itemProjection. fromJson builds an item
 * from a server entry, and toJson writes the entry sent back, choosing the fields from the item's
 * status. Pages are 0-based on the item and in the row but 1-based in JSON, so fromJson subtracts
 * one and toJson adds one.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.content.asset.annotations.AssetAnnotations;
import com.evleno.content.collections.model.CollectionItem;

public final class CollectionItemMapper {
    /**
     * Columns a cursor must carry for fromCursor: the item's own coli_* columns, the joined
     * asset_* columns, col_id from the parent collection, and a correlated subquery counting the
     * comments whose comment_asset_id matches the row's asset_id.
     */
    public static final String[] itemProjection = {
            "coli._id",
            "coli_collection_id",
            "coli_evlenoId",
            "coli_version",
            "coli_status",
            "coli_position",
            "coli_page",
            "coli_annotations",
            "coli_created_at",
            "coli_updated_at",

            "coli_asset_id",
            "coli_asset_name",
            "coli_asset_display_name",
            "coli_asset_type",
            "coli_asset_preview_url",
            "coli_asset_latest_id",

            "asset_id",
            "asset_type",
            "asset_name",
            "asset_displayname",
            "asset_open_external",
            "asset_poster_image",
            "asset_url",
            "asset_size",
            "asset_rating",
            "asset_slug",
            "asset_is_personal",
            "asset_expire_at",
            "asset_preview_url",
            "asset_pdf_view_uri",
            "asset_pdf_view_size",
            "asset_page_count",
            "asset_can_share",
            "asset_can_download",
            "asset_can_annotate",
            "asset_locked_pages",
            "asset_only_share_entire_document",
            " ( SELECT COUNT(*) FROM comments WHERE comment_asset_id=asset_id) as commentsTotal",

            "col_id"
    };

    /**
     * Builds the row for one item; collectionId is written as coli_collection_id, which fromCursor
     * reads back as the internal collection id. The asset type is stored as text via categoryName
     * and turned back with categoryId when it is read.
     */
    public static ContentValues toContentValues(CollectionItem item, long collectionId) {
        ContentValues v = new ContentValues();

        v.put("coli_collection_id", collectionId);
        v.put("coli_evlenoId", item.getEvlenoId());

        v.put("coli_version", item.getVersion());
        v.put("coli_status", item.getStatus());
        v.put("coli_position", item.getPosition());
        v.put("coli_page", item.getPage());
        // Annotations are stored as the JSON text from toAnnotationListJson and read back by
        // parseAnnotationList in fromCursor.
        v.put("coli_annotations", AssetAnnotationsJson.toAnnotationListJson(item.getAnnotations()));

        v.put("coli_created_at", item.getCreatedAt());
        v.put("coli_updated_at", item.getUpdatedAt());

        v.put("coli_asset_id", item.getAsset().getId());
        v.put("coli_asset_name", item.getAsset().getName());
        v.put("coli_asset_display_name", item.getAsset().getDisplayName());
        v.put("coli_asset_type", WeakIterableMap.BaseEntryIterator.categoryName(item.getAsset().getType()));
        v.put("coli_asset_preview_url", item.getAssetPreviewUrl());
        v.put("coli_asset_latest_id", item.getLatestAssetId());

        return v;
    }

    /**
     * Fills an existing item from the cursor's current row, which must include the columns of
     * itemProjection; assetCursor is only passed on to AssetCursorBinder when a joined asset is
     * present.
     */
    public static void fromCursor(CollectionItem item, Cursor cursor, AssetCursor assetCursor) {
        item.setId(CursorUtils.getLong(cursor, "_id"));
        item.setInternalCollectionId(CursorUtils.getLong(cursor, "coli_collection_id"));
        item.setEvlenoId(CursorUtils.getString(cursor, "coli_evlenoId"));

        item.setVersion(CursorUtils.getInt(cursor, "coli_version"));
        item.setStatus(CursorUtils.getString(cursor, "coli_status"));
        item.setPosition(CursorUtils.getInt(cursor, "coli_position"));
        item.setPage(CursorUtils.getInt(cursor, "coli_page"));

        AssetAnnotations annotations;
        // If reading the column as text throws SQLiteException, the value is read as a blob
        // instead, decoded with the platform default charset, and parsed with parseAnnotations
        // rather than parseAnnotationList.
        try {
            annotations = AssetAnnotationsJson.parseAnnotationList(CursorUtils.getString(cursor, "coli_annotations"));
        } catch (SQLiteException e) {
            annotations = AssetAnnotationsJson.parseAnnotations(new String(CursorUtils.getBlob(cursor, "coli_annotations")));
        }
        item.setAnnotations(annotations);

        item.setCreatedAt(CursorUtils.getLong(cursor, "coli_created_at"));
        item.setUpdatedAt(CursorUtils.getLong(cursor, "coli_updated_at"));

        item.setAssetPreviewUrl(CursorUtils.getString(cursor, "coli_asset_preview_url"));
        item.setLatestAssetId(CursorUtils.getString(cursor, "coli_asset_latest_id"));
        item.setCollectionEvlenoId(CursorUtils.getString(cursor, "col_id"));

        // An empty asset_id means no asset row came with this item, so the asset is rebuilt from
        // the copies kept on the item row; otherwise the full asset is bound from the asset_*
        // columns.
        if (TextUtils.isEmpty(CursorUtils.getString(cursor, "asset_id"))) {
            item.getAsset().setName(CursorUtils.getString(cursor, "coli_asset_name"));
            item.getAsset().setDisplayName(CursorUtils.getString(cursor, "coli_asset_display_name"));
            item.getAsset().setType(WeakIterableMap.BaseEntryIterator.categoryId(CursorUtils.getString(cursor, "coli_asset_type")));
            item.getAsset().setPreviewUrl(CursorUtils.getString(cursor, "coli_asset_preview_url"));
        } else {
            AssetCursorBinder.bind(item.getAsset(), cursor, assetCursor);
        }
    }

    /**
     * Builds a new item from one server entry; position comes from the caller, which passes the
     * entry's index in its array. A missing version defaults to 0.
     */
    public static CollectionItem fromJson(JsonObject json, int position) {
        CollectionItem item = new CollectionItem();

        item.setEvlenoId(JsonFields.getString(json, "id"));

        item.setVersion(JsonFields.getInt(json, "version", 0));
        item.setExternalId(JsonFields.getString(json, "externalId"));
        item.setLatestAssetId(JsonFields.getString(json, "assetLatestMobileApiId"));

        // Status stays "unchanged" when json is null or its status is absent or not a primitive,
        // such as a nested object.
        String status = "unchanged";
        if (json != null) {
            JsonElement element = json.get("status");
            if (element != null && element instanceof JsonPrimitive) {
                status = element.getAsString();
            }
        }
        item.setStatus(status);

        item.setPosition(position);
        // Server pages are 1-based: page 3 becomes 2, and a missing page takes the default -1 and
        // becomes -2.
        item.setPage(JsonFields.getInt(json, "page", -1) - 1);

        // The annotations value is reserialized to text and parsed by parseAnnotations; without
        // the key the item keeps the annotations it was constructed with.
        if (json.has("annotations")) {
            String annotationJson = json.get("annotations").toString();
            item.setAnnotations(AssetAnnotationsJson.parseAnnotations(annotationJson));
        }

        item.setCreatedAt(UnreadSummary.parseDate(JsonFields.getString(json, "createdAt")));
        item.setUpdatedAt(UnreadSummary.parseDate(JsonFields.getString(json, "updatedAt")));

        item.getAsset().setId(JsonFields.getString(json, "assetMobileApiId"));
        item.getAsset().setName(JsonFields.getString(json, "assetFileName"));
        item.getAsset().setDisplayName(JsonFields.getString(json, "assetDisplayName"));
        item.getAsset().setType(WeakIterableMap.BaseEntryIterator.categoryId(JsonFields.getString(json, "assetType")));
        item.getAsset().setPreviewUrl(JsonFields.getString(json, "assetPreviewUrl"));
        item.setAssetPreviewUrl(JsonFields.getString(json, "assetPreviewUrl"));

        return item;
    }

    /**
     * Writes the change-set entry for one item and also updates the item: one with no evleno id
     * becomes "added", and an added item's version is reset to 0. After those steps the status
     * must be non-null, since a switch on a null String throws NullPointerException.
     */
    public static JsonObject toJson(CollectionItem item) {
        if (TextHelper.isEmpty(item.getEvlenoId())) {
            item.setStatus("added");
        }

        if ("added".equals(item.getStatus())) {
            item.setVersion(0);
        }

        JsonObject root = new JsonObject();

        String evlenoId = item.getEvlenoId();
        if (evlenoId != null && evlenoId.length() != 0) {
            root.addProperty("id", evlenoId);
        } else {
            root.add("id", null);
        }

        // A version of 0, which every added item has by now, is sent as JSON null instead of a
        // number.
        int version = item.getVersion();
        if (version == 0) {
            root.add("version", null);
        } else {
            root.addProperty("version", version);
        }

        // The 1-based page to send; the item itself keeps its stored page.
        int page = item.getPage() + 1;

        // An added entry sends its _id as externalId and then falls through to the updated fields;
        // removed sends only its status beside id and version, and unchanged or any other status
        // sends just id and version.
        switch (item.getStatus()) {
            case "added":
                root.addProperty("externalId", String.valueOf(item.getId()));
            case "updated":
                root.addProperty("status", item.getStatus());
                root.addProperty("assetMobileApiId", item.getAsset().getId());
                if (item.getAsset() == null) {
                    DebugLog.log("assetMobileApiId for change set was null - Asset was null");
                }
                if (item.getAsset().getId() == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("file type", WeakIterableMap.BaseEntryIterator.categoryName(item.getAsset().getType()));
                    DebugLog.log("assetMobileApiId for change set was null");
                }
                root.addProperty("assetLatestMobileApiId", item.getLatestAssetId());

                // The stored page plus one is sent only when positive: stored 0 sends 1, while
                // stored -1 or -2 gives 0 or -1 and is sent as null.
                if (page <= 0) {
                    root.add("page", null);
                } else {
                    root.addProperty("page", page);
                }

                // An item without annotations sends an empty array rather than leaving the key
                // out.
                if (!item.getAnnotations().hasAnnotations()) {
                    root.add("annotations", new JsonArray());
                } else {
                    try {
                        // The built array is turned into bytes with the default charset and parsed
                        // back into a tree; if parsing throws, the key is written as the string
                        // "[]" rather than as an array.
                        JsonArray jsonArray = annotationsToJson(item.getAnnotations());
                        byte[] bytes = jsonArray.toString().getBytes();
                        if (bytes != null) {
                            root.add("annotations", new JsonParser().parse(new String(bytes)));
                        } else {
                            root.add("annotations", new JsonArray());
                        }
                    } catch (JsonParseException pe) {
                        Logger.warning("CollectionItemContract", pe.getMessage(), pe);
                        root.addProperty("annotations", "[]");
                    }
                }
                break;
            // Falls through into the empty unchanged case, so a removed entry carries no asset,
            // page or annotations.
            case "removed":
                root.addProperty("status", item.getStatus());
            case "unchanged":
            default:
                break;
        }


        return root;
    }

    /**
     * One object per annotation with its page, schema version and data; no annotations gives an
     * empty array.
     */
    private static JsonArray annotationsToJson(AssetAnnotations annotations) {
        JsonArray jsonArray = new JsonArray();

        if (annotations.hasAnnotations()) {
            for (AssetAnnotation a : annotations.getAnnotations()) {
                JsonObject ao = new JsonObject();
                ao.addProperty("page", a.getPage());
                ao.addProperty("schemaVersion", a.getSchemaVersion());
                ao.addProperty("data", a.getData());
                jsonArray.add(ao);
            }
        }

        return jsonArray;
    }
}
