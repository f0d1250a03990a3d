/*
 * An exception that carries an optional HTTP response and a flag saying whether the call was
 * cancelled. Every constructor sets both final fields. Constructors without a response leave
 * networkResponse null, and those without a cancelled argument record false.
 */
package com.evleno.volley;

import app.ui.HttpResponse;

/**
 * Exception style class encapsulating Volley errors
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /**
     * Null unless a constructor taking an HttpResponse was used, so callers must check it before
     * reading it.
     */
    public final HttpResponse networkResponse;
    private final boolean callWasCancelled;

    public VolleyError() {
        networkResponse = null;
        callWasCancelled = false;
    }

    public VolleyError(boolean cancelled) {
        networkResponse = null;
        callWasCancelled = cancelled;
    }

    public VolleyError(HttpResponse response) {
        networkResponse = response;
        callWasCancelled = false;
    }

    public VolleyError(HttpResponse response, boolean cancelled) {
        networkResponse = response;
        callWasCancelled = cancelled;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
        callWasCancelled = false;
    }

    public VolleyError(String exceptionMessage, boolean cancelled) {
        super(exceptionMessage);
        networkResponse = null;
        callWasCancelled = cancelled;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
        callWasCancelled = false;
    }

    public VolleyError(String exceptionMessage, Throwable reason, boolean cancelled) {
        super(exceptionMessage, reason);
        networkResponse = null;
        callWasCancelled = cancelled;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
        callWasCancelled = false;
    }

    public VolleyError(Throwable cause, boolean cancelled) {
        super(cause);
        networkResponse = null;
        callWasCancelled = cancelled;
    }

    /**
     * Returns the cancelled flag given at construction, or false for constructors that take none.
     */
    public boolean wasCancelled() {
        return callWasCancelled;
    }
}
