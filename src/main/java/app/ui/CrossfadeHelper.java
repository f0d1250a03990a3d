package app.ui;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

/**
 * Holds the parts of the tablet home crossfader: the content, the wide (expanded) and narrow
 * (collapsed) menus and the sliding pane that switches between them.
 */
public final class CrossfadeHelper<T extends SlidingPaneLayout> {
    View contentView;
    View firstView;
    int firstWidth;
    View secondView;
    int secondWidth;
    int layoutRes;
    Bundle savedInstance;
    T slidingPaneLayout;
    boolean canSlide = true;

    /**
     * True while the wide menu is shown.
     */
    public boolean isCrossFaded() {
        return slidingPaneLayout != null && slidingPaneLayout.isOpen();
    }

    public void toggle() {
        if (isCrossFaded()) {
            slidingPaneLayout.closePane();
        } else {
            slidingPaneLayout.openPane();
        }
    }
}
