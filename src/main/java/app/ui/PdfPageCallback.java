package app.ui;

import com.evleno.content.asset.fragments.PdfPageFragment;

public final class PdfPageCallback implements TaskResultListener<PdfPageFragment.AnnotationResult> {

    private final PdfPageFragment fragment;
    private final int pageIndex;

    public PdfPageCallback(PdfPageFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onResult(boolean isSuccess, PdfPageFragment.AnnotationResult result) {
        PdfPageFragment.applyAnnotationAction(fragment, pageIndex, isSuccess, result);
    }
}
