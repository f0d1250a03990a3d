/*
 * Event payload for a finished download: its id, the unique identifier and the path where the file
 * was saved.
 */
package com.evleno.sync.download;

public class DownloadFinishedEvent {
    public final String downloadId;
    public final String uniqueIdentifier;
    public final String destinationPath;

    public DownloadFinishedEvent(String downloadId, String uniqueIdentifier, String destinationPath){
        this.downloadId = downloadId;
        this.uniqueIdentifier = uniqueIdentifier;
        this.destinationPath = destinationPath;
    }
}
