/*
 * Fetches asset ratings from the 'asset/rating' endpoint and turns the JSON body into a
 * RatingsResponse with Gson. When there is no response, or the body parses to null, it falls back
 * to an empty RatingsResponse. RatingDeserializer converts one JSON rating object into a
 * RatingEntry.
 */
package app.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public final class RatingLoader extends JsonApiRequest {

    public RatingLoader()
    {
        super( 0 );
    }

    public static final class RatingDeserializer implements JsonDeserializer<RatingEntry>
    {
        @Override
        public RatingEntry deserialize( final JsonElement payload, final Type type, final JsonDeserializationContext context)
        {
            final RatingEntry model = new RatingEntry();
            // A null or non-object payload still yields an entry with default field values rather
            // than null.
            if(payload!=null && payload.isJsonObject()) {
                final JsonObject jsonObject = payload.getAsJsonObject();
                // A missing 'rating' key gives -1; a present key goes through JsonFields.getInt
                // with 0 as its fallback.
                model.rating = jsonObject.has("rating")?JsonFields.getInt( jsonObject, "rating", 0):-1;
                model.assetId = JsonFields.getString( jsonObject, "asset-id" );
                model.lastUpdated = JsonFields.getLong( jsonObject, "last-updated", 0 );
            }

            return model;
        }
    }

    @Override
    protected String getEndpoint() {
        return "asset/rating";
    }

    @Override
    public Object parseResponse( final Context context, final ApiResponse response )
    {
        final Gson gson = GsonProvider.createGson();

        RatingsResponse ratingsResponse = null;
        if(response!=null) {
            // The body is cast to JsonElement, so this request's response must carry parsed JSON
            // in body.
            ratingsResponse = gson.fromJson((JsonElement) response.body, RatingsResponse.class);
        }
        if(ratingsResponse==null) {
            ratingsResponse = new RatingsResponse();
        }
        return ratingsResponse;

    }
}
