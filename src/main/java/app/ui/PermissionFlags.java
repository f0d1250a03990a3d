/*
 * Process-wide map of named boolean flags, filled from a JSON object through the shared INSTANCE.
 */
package app.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PermissionFlags {
    public static final PermissionFlags INSTANCE = new PermissionFlags();

    public final HashMap<String, Boolean> flags = new HashMap<>();

    /**
     * Adds or overwrites one entry for each primitive member and skips the rest. Keys absent from
     * the new data keep their old values, and a non-object input changes nothing.
     */
    public final void loadFlags(JsonElement data) {
        if (data == null || !data.isJsonObject()) {
            return;
        }

        Set<Map.Entry<String, JsonElement>> entries = ((JsonObject) data).entrySet();

        for (Map.Entry<String, JsonElement> entry : entries) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                flags.put(entry.getKey(), entry.getValue().getAsBoolean());
            }
        }
    }
}
