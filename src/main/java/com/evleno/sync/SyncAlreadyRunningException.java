/*
 * Checked exception with a fixed message, stating that a sync is already running.
 */
package com.evleno.sync;

public class SyncAlreadyRunningException extends Exception {

	public SyncAlreadyRunningException(){
		super("Sync is already running");
	}
}
