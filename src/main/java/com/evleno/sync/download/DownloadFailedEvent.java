/*
 * Immutable event payload carrying the id of a failed download.
 */
package com.evleno.sync.download;

public class DownloadFailedEvent {
    public final String downloadId;

    public DownloadFailedEvent(String downloadId){
        this.downloadId = downloadId;
    }
}
