/*
 * Callbacks a DownloadRunnable invokes: onStarted first, then progress or size-mismatch reports,
 * and finally onCompleted or onFailed; an interrupted run calls neither.
 */
package app.ui;

public interface DownloadListener {

    void onCompleted(DownloadRunnable downloadRunnable);

    void onProgress(DownloadRunnable downloadRunnable, int percentage);

    void onStarted(DownloadRunnable downloadRunnable);

    void onFailed(DownloadRunnable downloadRunnable);

    void onSizeMismatch(DownloadRunnable downloadRunnable, long expectedSize, long actualSize);

}
