/*
 * IOException carrying only a status code; it has no detail message, so getMessage returns null.
 */
package com.evleno.api.exceptions;

import java.io.IOException;

public class SaveToFileException extends IOException {

    private final int statusCode;

    public SaveToFileException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
