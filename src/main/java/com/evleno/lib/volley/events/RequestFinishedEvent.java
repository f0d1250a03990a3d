/*
 * Immutable outcome of one request. The error-only constructor fixes success to false, while the
 * request-only constructor marks success with errorCode -1 and a null message.
 */
package com.evleno.lib.volley.events;

import com.evleno.volley.Request;

public class RequestFinishedEvent {
	public final Request<?> request;
	public final boolean success;
	public final int errorCode;
	public final String errorMessage;

	public RequestFinishedEvent(Request<?> request, boolean success, int errorCode, String errorMessage) {
		this.request = request;
		this.success = success;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public RequestFinishedEvent(Request<?> request, int errorCode, String errorMessage) {
		this(request, false, errorCode, errorMessage);
	}

	public RequestFinishedEvent(Request<?> request) {
		this(request, true, -1, null);
	}
}
