/*
 * Checked exception with no fields and only the default constructor.
 */
package com.evleno.exceptions;

public class NoChannelsAssignedException extends Exception {
}
