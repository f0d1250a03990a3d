/*
 * LinearLayout whose width is always measured as the smaller of a maximum width and the screen
 * width less a minimum padding on each side, both read from dimension resources.
 */
package app.ui;

import android.content.Context;
import android.support.customtabs.R;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxWidthLinearLayout extends LinearLayout {
    private final int maxWidth;
    private final int minPadding;

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minPadding = getResources().getDimensionPixelOffset(R.dimen.browser_actions_context_menu_min_padding);
        this.maxWidth = getResources().getDimensionPixelOffset(R.dimen.browser_actions_context_menu_max_width);
    }

    /**
     * The parent's width spec is ignored and replaced by an EXACTLY spec. For example, with a
     * 1080px screen, 16px padding and a 1000px maximum, the width is min(1048, 1000) = 1000.
     */
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(getResources().getDisplayMetrics().widthPixels - (this.minPadding * 2), this.maxWidth), MeasureSpec.EXACTLY), heightSpec);
    }
}
