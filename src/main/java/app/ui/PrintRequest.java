package app.ui;

import com.evleno.content.asset.model.Asset;
import com.pdftron.pdf.PDFDoc;

/**
 * What to print: an asset, its opened PDF when there is one, and the 0-based page, or -1 for
 * the whole file.
 */
public final class PrintRequest {
    public final Asset asset;
    public final PDFDoc pdfDoc;
    public final int page;

    public PrintRequest(Asset asset) {
        this(asset, null, -1);
    }

    public PrintRequest(Asset asset, PDFDoc pdfDoc) {
        this(asset, pdfDoc, -1);
    }

    public PrintRequest(Asset asset, PDFDoc pdfDoc, int page) {
        this.asset = asset;
        this.pdfDoc = pdfDoc;
        this.page = page;
    }
}
