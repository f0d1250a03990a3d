/*
 * Immutable event that reports an integer progress value for one upload, identified by its upload
 * id string.
 */
package com.evleno.personalcontent.events;

public class FileUploadProgressEvent {
    private final int progress;
    private final String fileUploadId;

    public FileUploadProgressEvent(String fileUploadId, int progress) {
        this.fileUploadId = fileUploadId;
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getFileUploadId() {
        return fileUploadId;
    }
}
