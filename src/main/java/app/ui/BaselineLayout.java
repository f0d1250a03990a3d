package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stacks all children at the top padding, centres them horizontally, and shifts them so their
 * baselines line up.
 */
public class BaselineLayout extends ViewGroup {

    private int baseline = -1;

    public BaselineLayout(Context context) {
        this(context, null);
    }

    public BaselineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaselineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;

        // Stays -1 when no visible child reports a baseline.
        int maxChildBaseline = -1;
        int maxChildDescent = -1;

        int childState = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int baseline;
            if ((baseline = child.getBaseline()) != -1) {
                maxChildBaseline = Math.max(maxChildBaseline, baseline);
                // This keeps the largest ascent and the largest descent separately. For example,
                // child A (baseline 20, height 30, descent 10) and child B (baseline 12, height
                // 40, descent 28) give 20 and 28.
                maxChildDescent = Math.max(maxChildDescent,
                        child.getMeasuredHeight() - baseline);
            }
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }

        if (maxChildBaseline != -1) {
            // The height must fit the largest ascent plus the larger of the largest descent and
            // the bottom padding. In the example that is max(40, 20 + 28) = 48.
            maxHeight = Math.max(maxHeight, (maxChildBaseline +
                    Math.max(maxChildDescent, getPaddingBottom())));
            this.baseline = maxChildBaseline;
        }

        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        setMeasuredDimension(
                resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();

        int count = getChildCount();

        int paddingLeft = getPaddingLeft();
        int width = right-left - paddingLeft - getPaddingRight();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Children are centered horizontally
            int childLeft = paddingLeft + (width - childWidth) / 2;

            // In the example, B is placed 20 - 12 = 8 px lower than A's top. Children without a
            // baseline sit at the top padding.
            int childTop = baseline != -1 && child.getBaseline() != -1 ?
                    y + baseline - child.getBaseline() : y;

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    public int getBaseline() {
        return baseline;
    }
}
