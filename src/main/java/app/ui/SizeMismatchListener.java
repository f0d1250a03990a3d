/*
 * Adapts the downloader's size callback for a DownloadRunnable.
 */
package app.ui;

import com.evleno.sync.download.FileDownloader;

final class SizeMismatchListener implements FileDownloader.ProgressListener {

    private DownloadRunnable runnable;

    SizeMismatchListener(DownloadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onProgress(long expected, long actual) {
        Logger.warning("DownloadRunnable", "File sizes differ! Expected : " + expected + " , Actual: " + actual);
        runnable.listener.onSizeMismatch(runnable, expected, actual);
    }
}
