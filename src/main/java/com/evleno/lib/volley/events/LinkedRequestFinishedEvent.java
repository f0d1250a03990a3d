/*
 * Immutable event carrying only the integer code of a finished linked request.
 */
package com.evleno.lib.volley.events;

public class LinkedRequestFinishedEvent {
	public final int requestCode;

	public LinkedRequestFinishedEvent(int requestCode) {
		this.requestCode = requestCode;
	}
}
