/*
 * Adapts the progress interceptor's percentage callback by forwarding each percentage, with its
 * runnable, to that runnable's DownloadListener.
 */
package app.ui;

final class DownloadProgressListener implements ProgressInterceptor.ProgressListener {

    private DownloadRunnable runnable;

    DownloadProgressListener(DownloadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onProgress(int percentage) {
        runnable.listener.onProgress(runnable, percentage);
    }

}
