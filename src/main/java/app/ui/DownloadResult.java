package app.ui;

/**
 * Outcome of one file download: status 1 finished, 2 failed (with the HTTP code, or -1 when it
 * failed before any response), 3 cancelled.
 */
public class DownloadResult {
    public static final DownloadResult SUCCESS = new DownloadResult(null, 1, 200);
    public static final DownloadResult CANCELLED = new DownloadResult(null, 3, 0);

    public final Asset asset;
    public final int status;
    public final int httpCode;

    public DownloadResult(Asset asset, int status, int httpCode) {
        this.asset = asset;
        this.status = status;
        this.httpCode = httpCode;
    }
}
