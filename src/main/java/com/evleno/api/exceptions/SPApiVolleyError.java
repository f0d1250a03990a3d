package com.evleno.api.exceptions;

import com.evleno.volley.VolleyError;

import app.ui.HttpResponse;

/**
 * Volley Error to pass Error message and code from API exceptions
 */
public class SPApiVolleyError extends VolleyError{
    public final int errorCode;
    public final String errorMessage;

    public SPApiVolleyError() {
        this("");
    }

    public SPApiVolleyError(Throwable cause) {
        super(cause);
        // -1 means no error code is known.
        errorCode = -1;
        errorMessage = "";
    }

    public SPApiVolleyError(String message) {
        super(message);
        errorCode = -1;
        errorMessage = message;
    }

    public SPApiVolleyError(int errorCode, String errorMessage, HttpResponse response) {
        super(response);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        // Joins the base message and errorMessage with one space. Example: "Timeout" and "denied"
        // give "Timeout denied"; an empty or null base message, or one equal to errorMessage, gives just "denied".
        StringBuilder message = new StringBuilder();
        if(super.getMessage() != null && super.getMessage().length() > 0 && !super.getMessage().equals(errorMessage)){
            message.append(super.getMessage()).append(" ");
        }
        return message.append(errorMessage).toString();
    }
}
