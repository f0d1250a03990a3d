/*
 * Checked exception with no fields or constructors beyond the default, plus a fixed
 * serialVersionUID.
 */
package com.evleno.exceptions;

public class TooMuchParametersException extends Exception {

    private static final long serialVersionUID = 2402051883648209166L;
}
