/*
 * Posts content to the "personalcontent" endpoint as the "content" parameter and returns the JSON
 * body as it is.
 */
package app.ui;

import android.content.Context;

import com.google.gson.JsonElement;

public final class PersonalContentUploadRequest extends JsonApiRequest {
    @Override
    protected final String getEndpoint() {
        return "personalcontent";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        return (JsonElement) response.body;
    }

    public PersonalContentUploadRequest(String content) {
        super(1);
        params.put("content", content);
    }
}
