/*
 * A checked exception that has no members beyond those inherited from Exception.
 */
package com.evleno.search.exceptions;

public class SearchConnectionChangedException extends Exception {
}
