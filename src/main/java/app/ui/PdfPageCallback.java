package app.ui;

import com.evleno.content.asset.fragments.PdfPageFragment;

public final class PdfPageCallback implements ResultCallback {

    private final PdfPageFragment fragment;
    private final int pageIndex;

    public PdfPageCallback(PdfPageFragment fragment, int pageIndex) {
        this.fragment = fragment;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onResult(boolean isSuccess, Object result) {
        // The result must be an AnnotationResult or null, otherwise the cast fails.
        PdfPageFragment.applyAnnotationAction(fragment, pageIndex, isSuccess,
                (PdfPageFragment.AnnotationResult) result);
    }
}
