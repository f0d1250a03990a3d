package app.ui;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFDoc;

/**
 * An opened PDF with its page count and the path prefix of its page thumbnails
 * (prefix-n-trim.png).
 */
public final class PdfDocument {
    public PDFDoc pdfDoc;
    public final int pageCount;
    public final String prefix;

    public PdfDocument(PDFDoc pdfDoc, String path) throws PDFNetException {
        this.pdfDoc = pdfDoc;
        this.pageCount = pdfDoc.getPageCount();
        int dot = path.lastIndexOf('.');
        this.prefix = dot >= 0 ? path.substring(0, dot) : path;
    }

    /** The first top-level outline entry, or null when the outline can't be read. */
    public Bookmark getFirstBookmark() {
        try {
            return pdfDoc.getFirstBookmark();
        } catch (PDFNetException e) {
            return null;
        }
    }
}
