/*
 * Checked exception with no message or fields that signals a cancelled sync.
 */
package com.evleno.sync.updater;

public class SyncCanceledException extends Exception {

}
