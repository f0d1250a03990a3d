/*
 * A page container that inflates its own layout and delegates most of its work to an embedded
 * tiled page view. Touches go first to the annotation layer's annotator when the tiled view is
 * interactive, and fall back to the tiled view. Once setActive has run, the view also acts as the
 * tiled view's state listener: it shows or hides a progress bar and passes layout and invalidation
 * requests on to the annotation view. The annotation view is null until some other class assigns
 * it, and every method here checks for that null.
 */
package com.evleno.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pdftron.pdf.Page;
import com.evleno.R;

import app.ui.ImageLoader;
import app.ui.TiledPdfPageView;
import app.ui.ToolActionListener;

public class PdfPageView extends RelativeLayout implements TiledPdfPageView.OnStateChangedListener {

    @BindView(R.id.tiled_pdf_page_view)
    public TiledPdfPageView tiledPdfPageView;

    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    @BindView(R.id.stub_annotation_view)
    public ViewStub annotationStub;

    /**
     * Not filled by the view binding; it stays null until assigned from outside, so every use
     * below checks it first.
     */
    public AnnotationView annotationView;

    public boolean canPrint;

    public PdfPageView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_pdf_page, this);
        // ButterKnife.bind fills the @BindView fields from the children that were just inflated,
        // so it must run after inflate; called earlier, the required lookups would find nothing.
        ButterKnife.bind(this);
    }

    public PdfPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_pdf_page, this);
        ButterKnife.bind(this);
    }

    public PdfPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pdf_page, this);
        ButterKnife.bind(this);
    }

    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch routing gives the annotator first refusal; the tiled view gets the event only when
        // the annotator is absent, returns false, or the page is not interactive.
        boolean handled = false;
        if (tiledPdfPageView.interactive && annotationView != null) {
            // Open popups are dismissed on every touch while the page is interactive, even when
            // the annotator then declines the event.
            annotationView.dismissAllPopups();

            if (annotationView.annotator != null) {
                handled = annotationView.annotator.onTouchEvent(ev);
            }
        }

        if (!handled) {
            handled = tiledPdfPageView.handleTouch(ev);
        }

        return handled;
    }

    public void setData(ImageLoader imageLoader, Page page, String title, int index, boolean isPlayable) {
        tiledPdfPageView.setData(imageLoader, page, title, index, isPlayable);
    }

    public void setActive(ToolActionListener toolActionListener) {
        // This view is registered as the listener before activation, so state callbacks from then
        // on, including any raised while activating, reach this view.
        tiledPdfPageView.setOnStateChangedListener(this);
        tiledPdfPageView.setActive(toolActionListener);
    }

    public void setInactive() {
        tiledPdfPageView.setInactive();
    }

    public void setCanRenderPdf(boolean canRenderPdf) {
        tiledPdfPageView.setCanRenderPdf(canRenderPdf);
    }

    @Override
    public final void showProgress() {
        // The visibility check skips the setVisibility call when the bar is already shown;
        // hideProgress uses the same pattern.
        View progressBar = this.progressBar;
        if (progressBar != null && progressBar.getVisibility() != VISIBLE) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public final void hideProgress() {
        View progressBar = this.progressBar;
        if (progressBar != null && progressBar.getVisibility() != GONE) {
            progressBar.setVisibility(GONE);
        }

        // When loading finishes, any annotation selection is also cleared, so a selection made
        // over stale content does not remain.
        if (annotationView != null && annotationView.annotator != null) {
            annotationView.annotator.clearSelection();
        }
    }

    @Override
    public final void requestAnnotationLayout() {
        if (annotationView != null) {
            annotationView.requestLayout();
        }
    }

    @Override
    public final void invalidateAnnotation(int left, int top, int right, int bottom) {
        if (annotationView != null) {
            annotationView.invalidate(left, top, right, bottom);
        }
    }
}
