/*
 * Immutable event payload carrying the id of a canceled download.
 */
package com.evleno.sync.download;

public class DownloadCanceledEvent {
    public final String downloadId;

    public DownloadCanceledEvent(String downloadId){
        this.downloadId = downloadId;
    }
}
