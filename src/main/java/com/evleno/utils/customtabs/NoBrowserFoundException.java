/*
 * Checked exception with no message or cause; only its type signals anything.
 */
package com.evleno.utils.customtabs;

public class NoBrowserFoundException extends Exception {
}
