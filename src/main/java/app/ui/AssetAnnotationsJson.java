/*
 * Converts asset annotations to and from JSON in three forms. The first is a hand-parsed array of
 * page/schemaVersion/data objects. The second is a per-page or all-pages byte export. The third is
 * a Gson round trip of either the whole AssetAnnotations object or only its list. The methods
 * share nothing but the static parser, and parseAnnotations is its only user.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evleno.content.asset.annotations.AssetAnnotation;
import com.evleno.content.asset.annotations.AssetAnnotations;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AssetAnnotationsJson {

    /**
     * Builds one AssetAnnotation per array element. A missing page or schemaVersion becomes 0.
     */
    public static AssetAnnotations parseAnnotations(String json) {
        // Empty input gives an empty collection rather than null, so callers never need a null
        // check.
        if (TextHelper.isEmpty(json)) {
            return new AssetAnnotations();
        }

        AssetAnnotations annotations = new AssetAnnotations();

        try {
            JsonElement root = jsonParser.parse(json);

            // This throws if the root is not an array, and getAsJsonObject throws for non-object
            // elements. Both land in the catch below.
            JsonArray jsonArray = root.getAsJsonArray();

            for (JsonElement child: jsonArray) {
                JsonObject childAsJsonObject = child.getAsJsonObject();

                AssetAnnotation assetAnnotation = new AssetAnnotation();
                assetAnnotation.setPage(JsonFields.getInt(childAsJsonObject, "page", 0));
                assetAnnotation.setSchemaVersion(JsonFields.getInt(childAsJsonObject, "schemaVersion", 0));
                assetAnnotation.setData(JsonFields.getString(childAsJsonObject, "data"));

                annotations.add(assetAnnotation);
            }
        } catch (Exception e) {
            Logger.debug("AssetAnnotationContract", e.getMessage(), e);
            // Any failure discards the annotations parsed so far, so the result is all or nothing.
            annotations = new AssetAnnotations();
        }

        return annotations;
    }

    /**
     * Returns null when there are no annotations, or when the requested page has none.
     */
    public static byte[] getAnnotationData(AssetAnnotations annotation, int page) {
        if (!annotation.hasAnnotations()) {
            return null;
        }

        // A negative page exports every annotation as one array of {page, items}. Each data string
        // is parsed as JSON, so a data string that is not JSON makes this throw.
        if (page < 0) {
            JsonArray jsonArray = new JsonArray();

            for (AssetAnnotation ann: annotation.getAnnotations()) {
                JsonObject jsonObject = new JsonObject();
                // Stored pages are one-based here. A stored page 3 is written as "page":2.
                jsonObject.addProperty("page", ann.getPage() - 1); // zero-based page numbers
                jsonObject.add("items", new JsonParser().parse(ann.getData()));
                jsonArray.add(jsonObject);
            }

            // getBytes() with no argument uses the platform default charset.
            return jsonArray.toString().getBytes();
        }

        // For page 0 or higher, the stored data string is returned unchanged, without the page
        // wrapper.
        AssetAnnotation assetAnnotation = annotation.getAssetAnnotation(page);
        if (assetAnnotation != null) {
            return assetAnnotation.getData().getBytes();
        }

        return null;
    }

    /**
     * Gson serializes the whole AssetAnnotations object by reflection. fromJson2 is its inverse.
     */
    public static String toJson2(AssetAnnotations assetAnnotations) {
        return new Gson().toJson(assetAnnotations);
    }

    public static AssetAnnotations fromJson2(String json) {
        return new Gson().fromJson(json, AssetAnnotations.class);
    }

    /**
     * Writes only the annotation list. parseAnnotationList reads that form back.
     */
    public static String toAnnotationListJson(AssetAnnotations assetAnnotations) {
        return new Gson().toJson(assetAnnotations.getAnnotations());
    }

    public static AssetAnnotations parseAnnotationList(String json) {
        if (json == null) {
            return new AssetAnnotations();
        }

        // The TypeToken keeps the element type, which erasure would otherwise lose. Without it
        // Gson could not build AssetAnnotation instances.
        Type type = new TypeToken<ArrayList<AssetAnnotation>>(){}.getType();
        List<AssetAnnotation> annotations = new Gson().fromJson(json, type);

        AssetAnnotations assetAnnotations = new AssetAnnotations();
        // A null or empty list from Gson leaves the result empty instead of failing.
        if (annotations != null && !annotations.isEmpty())
            assetAnnotations.getAnnotations().addAll(annotations);

        return assetAnnotations;
    }

    /**
     * Shared static parser, used only by parseAnnotations.
     */
    private static JsonParser jsonParser = new JsonParser();
}
