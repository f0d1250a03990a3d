/*
 * Immutable record of an asset whose download failed, with the status code reported for it.
 */
package com.evleno.sync.model;

public class DownloadSilentlyFailedEvent {

    public final String assetName;
    public final int statusCode;



    public DownloadSilentlyFailedEvent(String assetName, int statusCode) {
        this.assetName = assetName;
        this.statusCode = statusCode;
    }
}
