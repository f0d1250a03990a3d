// Stand-in for the PDF SDK (com.pdftron, not served): hands a document to Android's print framework as a PDF written by PDFBox.
package com.pdftron.pdf;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.pdftron.common.PDFNetException;

import java.io.FileOutputStream;
import java.io.IOException;

public class Print {

    /**
     * printContent and isRTL are ignored here, while PDFNet's Print uses printContent to choose
     * what is printed, such as annotations.
     */
    public static void startPrintJob(Context context, String jobName, final PDFDoc doc, Integer printContent, Boolean isRTL) throws PDFNetException {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            throw new PDFNetException("No print service");
        }
        final int pageCount = doc.getPageCount();
        final String name = jobName;
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(pageCount).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // All pages are written, whatever page ranges were requested.
                try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    doc.save(out, 0, null);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException | PDFNetException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }
}
