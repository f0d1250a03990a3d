/*
 * Operations a PDF view container offers its tools: attaching the annotation controller, toggling
 * interaction, redrawing, adding views and managing both toolbars.
 */
package app.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

public interface PdfViewHost {
    void setPDFAnnotator(AnnotationController pdfAnnotator);

    void setAllowUserInteraction(boolean allowUserInteraction);

    void invalidate(int left, int top, int right, int bottom);

    void invalidate();

    void addView(View view);

    void removeView(View view);

    Toolbar getToolbar();

    void hideToolbars();

    Toolbar getBottomToolbar();

    void showToolbars();
}
