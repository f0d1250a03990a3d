/*
 * Checked exception holding the SPChannelNode involved, stored at construction and returned by
 * getChannelNode; no message or cause is set.
 */
package com.evleno.exceptions;

import com.evleno.model.SPChannelNode;

public class FolderNotSharableException extends Exception {

    private final SPChannelNode channelNode;

    public FolderNotSharableException(SPChannelNode channelNode) {
        this.channelNode = channelNode;
    }

    public SPChannelNode getChannelNode() {
        return channelNode;
    }
}
