/*
 * A checked exception with no state of its own; each of its four constructors passes the optional
 * message and cause unchanged to Exception.
 */
package com.evleno.share.sync;

public class ShowcaseSyncException extends Exception {

    public ShowcaseSyncException() {
        super();
    }

    public ShowcaseSyncException(String message) {
        super(message);
    }

    public ShowcaseSyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShowcaseSyncException(Throwable cause) {
        super(cause);
    }
}
