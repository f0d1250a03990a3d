/*
 * Sends the request's PDF document to the PDFTron print API under the opener's job name. The
 * callback gets 1 when the job starts, or 2 when the library throws; a failure is also sent to
 * Crashlytics and logged.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Print;

public final class PdfDocumentPrinter extends PrintOpener {

    public PdfDocumentPrinter(Context context, PrintRequest params) {
        super(context, params);
    }

    @Override
    public final void open(final AssetOpener.OpenCallback callback) {
        try {
            Print.startPrintJob(
                this.context,
                this.getJobName(),
                this.request.pdfDoc,
                Integer.valueOf(1),
                Boolean.FALSE
            );
            // Reached only when startPrintJob returns without throwing.
            callback.onResult(1);
        } catch (PDFNetException e) {
            callback.onResult(2);
            Crashlytics.logException(e);
            Logger.warning("SPPdfDocumentPrinter", "Failed to print document", e);
        }
    }

}
