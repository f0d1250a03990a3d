/*
 * Checked exception holding the SPChannelNode involved, returned by getChannelNode; it declares a
 * fixed serialVersionUID and passes no message or cause.
 */
package com.evleno.exceptions;

import com.evleno.model.SPChannelNode;

public class ChannelNodeStillUploadingException extends Exception {

    private static final long serialVersionUID = -923268497432788830L;
    private final SPChannelNode channelNode;

    public ChannelNodeStillUploadingException(SPChannelNode channelNode) {
        this.channelNode = channelNode;
    }

    public SPChannelNode getChannelNode() {
        return channelNode;
    }
}
