/*
 * Requests the personalcontent endpoint and parses the body's JSON object into a MyChannel built
 * with the current session's path manager.
 */
package app.ui;

import com.evleno.personalcontent.model.structure.MyChannel;

import android.content.Context;

import com.google.gson.JsonElement;

/**
 * Requests the personal content endpoint.
 *
 */
public final class PersonalContentRequest extends JsonApiRequest {

    public PersonalContentRequest() {
        super(0);
    }

    @Override
    protected final String getEndpoint() {
        return "personalcontent";
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response) {
        MyChannel channel = new MyChannel(SessionManager.getInstance().getPathManager());
        // getAsJsonObject throws when the body is not a JSON object.
        channel.fromJson(((JsonElement) response.body).getAsJsonObject());
        return channel;
    }
}
