/*
 * General checked exception whose three constructors forward nothing, a message or a cause
 * straight to Exception.
 */
package com.evleno.exceptions;

public class EvlenoException extends Exception {

    private static final long serialVersionUID = -5361749469999240496L;

    public EvlenoException() {
        super();
    }

    public EvlenoException(String message) {
        super(message);
    }

    public EvlenoException(Throwable cause) {
        super(cause);
    }
}
