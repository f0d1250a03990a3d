/*
 * Immutable record of a failed sync: an error code, a message, and whether the user should be
 * signed out.
 */
package com.evleno.sync.model;

public class SyncFailedEvent {
    public final int error;

    public final String message;

    public final boolean forceSignout;

    public SyncFailedEvent(int error, String message, boolean forceSignout) {
        this.error = error;
        this.message = message;
        this.forceSignout = forceSignout;
    }

}
