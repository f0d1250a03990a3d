package app.ui;

import java.io.InputStream;

/**
 * The stream and file name are supplied by the implementer, and the typed result is handed back to
 * it.
 */
public interface Downloadable<R extends DownloadResult> {

    String[] getPaths();

    InputStream openStream();

    String getFileName();

    void setResult(R result);
}
