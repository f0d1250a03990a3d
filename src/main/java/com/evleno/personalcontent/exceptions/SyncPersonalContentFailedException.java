/*
 * Checked exception that records an integer failure type and also appends that number to its
 * message text.
 */
package com.evleno.personalcontent.exceptions;

public class SyncPersonalContentFailedException extends Exception {
    private int type;

    public SyncPersonalContentFailedException(int type) {
        super("Sync personal content failed: " + type);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
