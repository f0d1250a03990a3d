/*
 * Reads typed values from a Gson JsonObject without throwing, using a fallback when the object is
 * null, the field is missing or the value is not a primitive. getString falls back to an empty
 * string, while getInt and getLong return the caller's default, also when the text does not parse.
 */
package app.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class JsonFields {
    public static String getString(JsonObject root, String field) {
        if (root != null) {
            JsonElement element = root.get(field);
            if (element != null && (element instanceof JsonPrimitive)) {
                return element.getAsString();
            }
        }
        return "";
    }

    public static int getInt(JsonObject root, String field, int defaultValue) {
        if (root == null) {
            return defaultValue;
        }
        JsonElement element = root.get(field);
        // A JSON null is a JsonNull, not a JsonPrimitive, so it also yields the default. For
        // example, "12" gives 12, while "abc" throws NumberFormatException and gives the default.
        if (element != null && (element instanceof JsonPrimitive)) {
            try {
                return element.getAsInt();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long getLong(JsonObject root, String field, long defaultValue) {
        if (root == null) {
            return defaultValue;
        }
        JsonElement element = root.get(field);
        // Same rules as getInt but for a long, so a number beyond the int range, such as
        // 3000000000, is read in full.
        if (element != null && (element instanceof JsonPrimitive)) {
            try {
                return element.getAsLong();
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
