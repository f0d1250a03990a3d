/*
 * IOException for a failed API call that keeps the HTTP status code, plus the JSON response body
 * when the three-argument constructor is used.
 */
package com.evleno.api.exceptions;

import com.google.gson.JsonElement;

import java.io.IOException;

public class SPApiFailedException extends IOException {
    private JsonElement jsonBody;
    private int statusCode;

    public SPApiFailedException(int statusCode, String detailMessage) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public SPApiFailedException(int statusCode, String detailMessage, JsonElement jsonBody) {
        super(detailMessage);
        this.jsonBody = jsonBody;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JsonElement getJsonBody() {
        return jsonBody;
    }

    /**
     * False after the two-argument constructor, or when a null body was passed.
     */
    public boolean hasJsonBody() {
        return jsonBody != null;
    }

}
