/*
 * States a server conversion ticket can be in, which FileUploadStatus maps onto upload statuses.
 */
package com.evleno.personalcontent.model.upload;

public enum ConversionTicketStatus {

    queued
	,
	processed
	,
    failed
	,
    clientTimeOff
	,
    unknown
}
