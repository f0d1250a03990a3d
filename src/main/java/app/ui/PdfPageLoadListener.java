package app.ui;

import com.pdftron.pdf.PDFDoc;
import com.evleno.content.asset.fragments.PdfPageFragment;

/**
 * Hands a page load result to the fragment, with the page index fixed at construction.
 */
public final class PdfPageLoadListener implements TaskResultListener<PDFDoc> {

    private final PdfPageFragment fragment;
    private final int pageIndex;

    public PdfPageLoadListener(PdfPageFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onResult(boolean success, PDFDoc result) {
        PdfPageFragment.showRenderedPage(fragment, pageIndex, success, result);
    }
}
