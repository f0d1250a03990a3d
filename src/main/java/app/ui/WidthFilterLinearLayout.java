/*
 * After the normal LinearLayout measure, onMeasure walks the children from the last down to the
 * second and hides trailing ones. Zero-width children are set GONE until one with width is found.
 * That child is measured again with the layout's own specs and hidden if it grows by more than
 * twice dividerPadding, and no earlier child is touched after it.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Hides trailing children without width, and the last child with width if it needs more space than it was measured with.
 */
public class WidthFilterLinearLayout extends LinearLayout {

    /**
     * Read once from the layout in each constructor; later changes to the divider padding are not
     * seen here.
     */
    private int dividerPadding;

    public WidthFilterLinearLayout(final Context context) {
        super(context);
        this.dividerPadding = getDividerPadding();
    }

    public WidthFilterLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.dividerPadding = getDividerPadding();
    }

    public WidthFilterLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.dividerPadding = getDividerPadding();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        boolean visibleChildFound = false;

        // The loop stops at index 1, so the first child is never examined here.
        for (int index = (getChildCount() - 1); index > 0; index--) {
            if (!visibleChildFound) {
                final View child = getChildAt(index);
                final int childWidth = child.getMeasuredWidth();

                if (childWidth == 0) {
                    child.setVisibility(View.GONE);
                } else {
                    child.measure(widthMeasureSpec, heightMeasureSpec);

                    final int dividerWidth = dividerPadding + (dividerPadding);

                    // Example with dividerPadding 4: a child measured at 100 and re-measured at
                    // 120 gives 108 < 120, so it is hidden; re-measured at 105, it stays.
                    if (childWidth + dividerWidth < child.getMeasuredWidth()) {
                        child.setVisibility(View.GONE);
                    }

                    visibleChildFound = true;
                }
            }
        }
    }
}
