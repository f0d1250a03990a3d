/*
 * Holds branding values read from a JSON object and serialises them back. It also hosts the static
 * codecs used for stored recent searches: tags as a JSON array of id/name objects, and file types
 * as comma-separated numeric codes. RecentSearchesSaveTask writes with tagsToJson and
 * fileTypesToString, and RecentSearchesLoader reads with tagsFromJson and fileTypesFromString, so
 * each pair must keep one format.
 */
package app.ui;

import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evleno.search.models.FileType;
import com.evleno.search.models.Tag;

import java.util.ArrayList;
import java.util.List;

public final class BrandingSettings {
    public int backgroundContentMode;
    public int logoContentMode;
    public String defaultFolderIconId;
    public String fixedBackgroundColor;
    public String sourceProfileIdentifier;
    public String logoImageId;
    public String backgroundImageId;
    /**
     * Stays true unless loadFromJson receives a non-empty JSON object.
     */
    public boolean usingDefaults = true;

    /**
     * Tag.value becomes "id" and Tag.key becomes "name"; for example, value "t1" and key "News"
     * give [{"id":"t1","name":"News"}].
     */
    public static String tagsToJson(List<Tag> tags) {
        JsonArray result = new JsonArray();
        for (Tag tag : tags) {
            JsonObject object = new JsonObject();
            object.addProperty("id", tag.value);
            object.addProperty("name", tag.key);
            result.add(object);
        }
        return result.toString();
    }

    public static List<Tag> tagsFromJson(String source) {
        List<Tag> result = new ArrayList<>();
        if (!TextHelper.isEmpty(source)) {
            try {
                JsonArray tags = new JsonParser().parse(source).getAsJsonArray();
                for (JsonElement tagRoot : tags) {
                    JsonObject tagObj = (JsonObject) tagRoot;
                    Tag tag = new Tag();
                    tag.value = JsonFields.getString(tagObj, "id");
                    tag.key = JsonFields.getString(tagObj, "name");
                    // Entries without both a non-empty id and a non-empty name are dropped.
                    if (!TextHelper.isEmpty(tag.value) && !TextHelper.isEmpty(tag.key)) {
                        result.add(tag);
                    }
                }
            } catch (JsonParseException e) {
                // On malformed text the error is logged and reported, and the method still returns
                // a list, which is empty when parsing itself failed.
                Logger.warning("RSC", e);
                // An IllegalStateException from the reporting call is only logged, so reporting
                // problems never escape this method.
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException ex) {
                    Logger.warning("SPC", ex.getMessage(), ex);
                }
            }
        }
        return result;
    }

    /**
     * Codes 0 and 3 give "0,3"; an empty list gives an empty string.
     */
    public static String fileTypesToString(List<FileType> fileTypes) {
        StringBuilder typesString = new StringBuilder();
        for (FileType type : fileTypes) {
            if (typesString.length() > 0) {
                typesString.append(",");
            }
            typesString.append(type.type);
        }
        return typesString.toString();
    }

    public static List<FileType> fileTypesFromString(Resources resources, String query) {
        List<FileType> searchFileTypes = new ArrayList<>();
        if (!TextHelper.isEmpty(query)) {
            String[] queryTypeIds = query.split(",");
            for (String queryTypeId : queryTypeIds) {
                try {
                    // Each piece must be a bare integer. "0,x,3" yields types 0 and 3, because "x"
                    // throws NumberFormatException, which is an IllegalArgumentException. A piece
                    // with a space, such as " 3", is skipped the same way.
                    int id = Integer.parseInt(queryTypeId);
                    searchFileTypes.add(new FileType(resources, id));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return searchFileTypes;
    }

    public final void loadFromJson(JsonElement root) {
        usingDefaults = true;
        if (root != null && root.isJsonObject()) {
            JsonObject branding = root.getAsJsonObject();
            // An empty object changes no field, so earlier values stay; only a null or non-object
            // root clears them.
            if (!branding.entrySet().isEmpty()) {
                usingDefaults = false;
                backgroundImageId = JsonFields.getString(branding, "backgroundImageId");
                // Content modes default to 0 when absent and are stored after PositionUtils shifts
                // them.
                backgroundContentMode = PositionUtils.getShiftedPositionValue(JsonFields.getInt(branding, "backgroundContentMode", 0));
                logoImageId = JsonFields.getString(branding, "logoImageId");
                logoContentMode = PositionUtils.getShiftedPositionValue(JsonFields.getInt(branding, "logoContentMode", 0));
                JsonElement sourceProfileElement = branding.get("sourceProfileIdentifier");
                // Only a JSON primitive is read as text; a JSON null, an array or an object gives
                // null.
                sourceProfileIdentifier = sourceProfileElement instanceof JsonPrimitive ? sourceProfileElement.getAsString() : null;
                JsonElement backgroundColorElement = branding.get("fixedBackgroundColor");
                fixedBackgroundColor = backgroundColorElement instanceof JsonPrimitive ? backgroundColorElement.getAsString() : null;
                JsonElement folderIconElement = branding.get("defaultFolderIconId");
                defaultFolderIconId = folderIconElement instanceof JsonPrimitive ? folderIconElement.getAsString() : null;
            }
        } else {
            // Fixed defaults: no images, colour, profile or folder icon, and both content modes
            // set to 1.
            backgroundImageId = null;
            backgroundContentMode = 1;
            logoImageId = null;
            logoContentMode = 1;
            sourceProfileIdentifier = null;
            fixedBackgroundColor = null;
            defaultFolderIconId = null;
        }
    }

    /**
     * Writes every field as currently held, with null strings as JSON nulls; usingDefaults is not
     * written.
     */
    public final JsonElement toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("backgroundImageId", backgroundImageId);
        root.addProperty("backgroundContentMode", backgroundContentMode);
        root.addProperty("logoImageId", logoImageId);
        root.addProperty("logoContentMode", logoContentMode);
        root.addProperty("sourceProfileIdentifier", sourceProfileIdentifier);
        root.addProperty("fixedBackgroundColor", fixedBackgroundColor);
        root.addProperty("defaultFolderIconId", defaultFolderIconId);
        return root;
    }
}
