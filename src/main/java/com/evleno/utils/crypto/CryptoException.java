/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.evleno.utils.crypto;

public class CryptoException extends Exception {

    public CryptoException(Throwable throwable) {
        super(throwable);
    }
}
