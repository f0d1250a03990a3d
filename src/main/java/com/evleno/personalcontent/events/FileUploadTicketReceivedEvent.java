/*
 * Immutable event that pairs an UploadTicket with the channel node id and the upload id it belongs
 * to. All three values are set once in the constructor and only read through getters; none is
 * checked for null.
 */
package com.evleno.personalcontent.events;

import app.ui.UploadTicket;

public class FileUploadTicketReceivedEvent {
    private final UploadTicket ticket;
    private final String channelNodeId;
    private final String uploadId;

    public FileUploadTicketReceivedEvent(UploadTicket ticket, String channelNodeId, String uploadId) {
        this.ticket = ticket;
        this.channelNodeId = channelNodeId;
        this.uploadId = uploadId;
    }

    public UploadTicket getTicket() {
        return ticket;
    }

    public String getChannelNodeId() {
        return channelNodeId;
    }

    public String getUploadId() {
        return uploadId;
    }
}
