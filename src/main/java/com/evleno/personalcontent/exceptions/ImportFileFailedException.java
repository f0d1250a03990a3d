/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.evleno.personalcontent.exceptions;

public class ImportFileFailedException extends Exception {
}
