/*
 * Row holder whose whole item view is a TextView acting as an expand/collapse toggle.
 * bindExpansion sets the label: the count text when the flag is true, "show less" otherwise. When
 * built with animate set, it also pulses the label each time the shown count grows. A tap calls
 * the listener's onExpand or onCollapse, depending on the flag from the last bind.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.evleno.R;

public final class ExpandableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final ExpandListener    listener;
    /**
     * Controls only whether the pulse animation runs.
     */
    private final boolean           collapsible;

    /**
     * The count from the last expanded bind. Collapsing leaves it unchanged, so a later expand
     * compares against the last count shown.
     */
    private int                     shownCount;
    private boolean                 expanded;

    private Rect                    textBounds;

    public ExpandableViewHolder(View itemView, ExpandListener listener) {
        this(itemView, listener, false);
    }

    public ExpandableViewHolder(View itemView, ExpandListener listener, boolean animate) {
        super(itemView);
        this.listener = listener;
        this.collapsible = animate;

        // Starting at a count of 0 means the first expanded bind with a positive count pulses,
        // when animation is on.
        expanded = true;
        shownCount = 0;

        itemView.setOnClickListener(this);
    }

    public void bindExpansion(boolean expanded, int expandedCount) {
        this.expanded = expanded;
        int previousCount = shownCount;

        String expandText;
        if (expanded) {
            shownCount = expandedCount;
            expandText = itemView.getContext().getString(R.string.contentpicker_expand_count)
                    .replace("{count}", String.valueOf(expandedCount));
        }
        else {
            expandText = itemView.getContext().getString(R.string.show_less);
        }

        // Requires the item view to be a TextView; any other view throws a ClassCastException
        // here.
        TextView textView = (TextView) itemView;
        textView.setText(expandText);

        // For example, a previous count of 3 and a new count of 5 pulse, while binding 5 again
        // does not.
        if (collapsible && expanded && expandedCount > previousCount) {
            if (textBounds == null) textBounds = new Rect();
            TextPaint paint = textView.getPaint();
            // The text is measured to put the horizontal pivot at the middle of the label text, so
            // scaling grows from the text rather than from the view's centre; the Rect is reused
            // between binds.
            paint.getTextBounds(textView.getText().toString(), 0, textView.getText().length(), textBounds);

            itemView.setPivotX(textBounds.width() / 2);
            itemView.setPivotY(itemView.getHeight() / 2);
            ObjectAnimator pulseAnimator = ObjectAnimator
                    .ofPropertyValuesHolder((Object) textView,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.2f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.2f));
            // After 100 ms the label scales to 1.2 over 150 ms, then plays once in reverse back to
            // 1, taking 300 ms in all.
            pulseAnimator.setStartDelay(100);
            pulseAnimator.setRepeatCount(1);
            pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            pulseAnimator.setDuration(150);
            pulseAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (expanded) listener.onExpand();
            else listener.onCollapse();
        }
    }

    public interface ExpandListener {
        void onExpand();
        void onCollapse();
    }
}
