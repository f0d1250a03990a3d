/*
 * Opens a PDF file off the main thread and hands the resulting document to a listener that is held
 * weakly, so a pending task does not keep the listener alive. Only the first path is used; a
 * failure or empty input delivers nothing.
 */
package app.ui;

import android.os.AsyncTask;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;

import java.lang.ref.WeakReference;

public final class PdfOpenTask extends AsyncTask<String, Void, PdfDocument>
{
    private final WeakReference<OnDocumentOpenedListener> listenerRef;

    public PdfOpenTask(OnDocumentOpenedListener documentOpenedListener)
    {
        listenerRef = new WeakReference<>(documentOpenedListener);
    }

    @Override
    protected PdfDocument doInBackground(String... strings)
    {
        return openDocument(strings);
    }

    @Override
    protected void onPostExecute(PdfDocument pdfDocument)
    {
        // Skipped when opening failed or the listener has been garbage-collected.
        if (pdfDocument != null && listenerRef.get() != null)
        {
            listenerRef.get().onDocumentOpened(pdfDocument);
        }
    }

    private static PdfDocument openDocument(String[] filePath) {
        if (filePath.length > 0) {
            long time = System.currentTimeMillis();
            try {
                String file = filePath[0];
                PDFDoc pdfDoc = new PDFDoc(file);
                return new PdfDocument(pdfDoc, file);
            } catch (PDFNetException e) {
                e.printStackTrace();
            } finally {
                // Logs the elapsed time whether or not opening succeeded.
                Logger.debug("PDF", "Opening doc took : " + (System.currentTimeMillis() - time) + "ms");
            }
        }
        return null;
    }

    public interface OnDocumentOpenedListener {
        void onDocumentOpened(PdfDocument pdfDocument);
    }
}
