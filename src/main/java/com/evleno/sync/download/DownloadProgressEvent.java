/*
 * Event payload pairing a download id with an integer progress value.
 */
package com.evleno.sync.download;

public class DownloadProgressEvent {
    public final String downloadId;
    public final int progress;
    
    public DownloadProgressEvent(String downloadId, int progress){
        this.downloadId = downloadId;
        this.progress = progress;
    }
}
