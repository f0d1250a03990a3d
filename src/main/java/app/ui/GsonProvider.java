/*
 * Builds a Gson whose RatingEntry values are parsed by RatingLoader's deserializer. Each call
 * creates a new instance, and the static method does not use INSTANCE.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonProvider {
    public static final GsonProvider INSTANCE = new GsonProvider();

    private GsonProvider() {
    }

    public static Gson createGson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RatingEntry.class, new RatingLoader.RatingDeserializer()).create();
        Preconditions.checkExpressionValueIsNotNull(gson, "GsonBuilder()\n          \u2026())\n            .create()");

        return gson;
    }
}
