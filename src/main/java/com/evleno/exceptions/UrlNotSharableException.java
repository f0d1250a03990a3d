/*
 * Checked exception holding the SPChannelNode involved, returned by getChannelNode; the field is
 * not final, though nothing here reassigns it.
 */
package com.evleno.exceptions;

import com.evleno.model.SPChannelNode;

public class UrlNotSharableException extends Exception {

    private SPChannelNode channelNode;

    public UrlNotSharableException(SPChannelNode channelNode) {
        this.channelNode = channelNode;
    }

    public SPChannelNode getChannelNode() {
        return channelNode;
    }
}
