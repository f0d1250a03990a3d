/*
 * Checked exception that only wraps a cause, passed through to Exception.
 */
package com.evleno.exceptions;

public class LockedPagesFormatException extends Exception {

    public LockedPagesFormatException(Throwable t) {
        super(t);
    }
}
