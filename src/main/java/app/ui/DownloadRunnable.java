/*
 * Downloads one request item on the calling thread into its temporary path, moves it to the
 * destination, then makes a thumbnail for images or for the first page of a PDF before reporting
 * completion. The shared DownloadListener hears the start, progress and size-mismatch events from
 * the downloader, and then either completion or failure. Interrupt checks between steps turn a
 * pending interrupt into an InterruptedException, which deletes the temporary file without
 * notifying the listener. item.worker holds the running thread only while run executes.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.evleno.api.exceptions.SaveToFileException;
import com.evleno.sync.download.DownloadRequest;
import com.evleno.sync.download.DownloadRequestItem;
import com.evleno.sync.download.FileDownloader;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public final class DownloadRunnable
        implements Runnable {

    /**
     * Its id alone decides equality between runnables.
     */
    final transient DownloadRequest request;
    DownloadRequestItem item;
    DownloadListener listener;
    private Context context;

    public DownloadRunnable(Context context, DownloadRequest request, DownloadRequestItem requestItem, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.request = request;
        this.item = requestItem;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof DownloadRunnable) {
            DownloadRunnable other = (DownloadRunnable) obj;
            // TextUtils.equals also counts two null ids as equal; the items and listeners are not
            // compared.
            return TextUtils.equals(request.id, other.request.id);
        }
        return super.equals(obj);
    }

    @Override
    public final void run() {
        try {
            // Cleared again in the outer finally, so it is non-null only during the run.
            item.worker = Thread.currentThread();

            listener.onStarted(this);

            // Thread.interrupted clears the flag as it reads it; the thrown exception sends
            // control to the catch that deletes the temporary file.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Writes the body to item.tempPath, not to the destination, so an aborted transfer
            // never leaves a partial destination file.
            FileDownloader s2sDownloader = new FileDownloader(SessionManager.getInstance().getUserInfo(),
                    item.url,
                    item.tempPath);
            s2sDownloader.interceptorListener = new DownloadProgressListener(this);
            // item.size is the expected size; SizeMismatchListener receives the expected and
            // actual sizes from the downloader.
            s2sDownloader.fileSize = item.size;
            s2sDownloader.progressListener = new SizeMismatchListener(this);
            Response response = s2sDownloader.execute2();
            int statusCode = 0;
            try {
                // An empty response counts as an IOException, so the listener gets onFailed and
                // the temporary file is deleted.
                if (response == null || response.body() == null) {
                    throw new IOException("Response was empty.");
                }
                statusCode = response.code();

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // A non-2xx status is raised with its code as a SaveToFileException.
                if (!response.isSuccessful()) {
                    throw new SaveToFileException(statusCode);
                }

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

            } finally {
                // Closing in finally releases the response even when one of the checks above
                // throws.
                if (response != null) {
                    response.close();
                }
            }

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // The move happens before the thumbnail steps because they read destinationPath.
            new File(item.tempPath)
                    .renameTo(new File(item.destinationPath));

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            final String extension = FileInfo.getFileExtension(item.destinationPath);

            // Map the extension to a file type: 1 image, 2 video, 3 document, 5 audio, 7 archive, 30 other
            int fileType;
            // For example "report.pdf" gives "pdf", type 3 and the PDF branch; "clip.mp4" gives
            // type 2, which gets no thumbnail.
            switch (extension) {
                case "zip":
                    fileType = 7;
                    break;
                case "gif":
                case "jpg":
                case "jpeg":
                case "png":
                    fileType = 1;
                    break;
                case "mp3":
                case "m4a":
                case "wma":
                case "wav":
                    fileType = 5;
                    break;
                case "mov":
                case "mp4":
                case "m4v":
                case "wmv":
                case "3gp":
                case "mpg":
                case "mpeg":
                case "rm":
                case "avi":
                case "flv":
                case "asf":
                case "ogv":
                case "ogg":
                    fileType = 2;
                    break;
                case "dwg":
                case "dxf":
                case "stl":
                case "iges":
                case "step":
                case "epub":
                case "pdf":
                case "ppt":
                case "pptx":
                case "pps":
                case "ppsx":
                case "key":
                case "xls":
                case "xlsx":
                case "doc":
                case "docx":
                case "rtf":
                case "txt":
                case "pages":
                case "numbers":
                case "ibooks":
                    fileType = 3;
                    break;
                default:
                    fileType = 30;
                    break;
            }

            // Only images and PDFs get thumbnails; other types go straight to onCompleted.
            if (fileType == 1) {
                PhotoThumbnailPreparer.generateThumbnail(item.destinationPath);

            } else if (fileType == 3 && TextHelper.contentEquals("pdf", extension)) {
                PdfThumbnailGenerator pdfThumbnailGenerator = null;
                try {
                    pdfThumbnailGenerator = new PdfThumbnailGenerator(context, false);

                    // get path and file without extension to generate thumbnails
                    String pdf = item.destinationPath;
                    String pdfFileName = pdf;
                    // For "/files/report.pdf" this gives "/files/report" and a thumbnail file
                    // "/files/report-1-trim.png"; without a dot the full path is kept.
                    int indexOfDot = pdf.lastIndexOf(".");
                    if (indexOfDot >= 0) {
                        pdfFileName = pdf.substring(0, indexOfDot);
                    }

                    PDFDoc pdfDocument = null;
                    try {
                        pdfDocument = new PDFDoc(pdf);
                        // Only the first page, number 1, is rendered.
                        int pageNumber = 1;
                        Page page = pdfDocument.getPage(pageNumber);
                        String thumbFile = pdfFileName + '-' + pageNumber + "-trim.png";
                        String cacheKey = AnnouncementHelper.makeCacheKey(pdf, pageNumber);

                        pdfThumbnailGenerator.generateThumbnail(page, cacheKey, thumbFile);

                    } catch (Exception ex) {
                        Logger.warning("PdfThumb", ex.getMessage(), ex);
                    } finally {
                        // The document is closed whether or not rendering succeeded.
                        if (pdfDocument != null) {
                            try {
                                pdfDocument.close();
                            } catch (PDFNetException e) {
                                Logger.error("PdfPreparer", e.getMessage(), e);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // a failed thumbnail does not fail the download
                } finally {
                    // Released in finally so the generator is freed even if creating the document
                    // threw.
                    if (pdfThumbnailGenerator != null) {
                        pdfThumbnailGenerator.release();
                    }
                }
            }

            listener.onCompleted(this);

        } catch (InterruptedException ie) {
            FileUtils.deleteFile(item.tempPath);
        } catch (IOException | FileDownloader.DownloadException e) {

            listener.onFailed(this);

            Logger.warning("DownloadRunnable", e.getMessage(), e);
            FileUtils.deleteFile(item.tempPath);
        } finally {
            item.worker = null;
            // Clears any interrupt that arrived after the last check, so later code on this thread
            // does not see it.
            Thread.interrupted();
        }
    }
}
