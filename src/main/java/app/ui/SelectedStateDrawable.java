/*
 * Tints one drawable according to the selected state. onStateChange applies the selected or the
 * unselected color through an SRC_IN filter, which recolors the drawable's pixels while keeping
 * their alpha. isStateful returns true so that state changes keep arriving.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

@SuppressLint("InlinedApi")
public final class SelectedStateDrawable extends StateListDrawable {
    private int selectedColor;
    private int unselectedColor;

    public SelectedStateDrawable(final Drawable bitmap, final int unselectedColor, final int selectedColor) {
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // uses of the same drawable; this single drawable serves both states.
        final Drawable mutated = bitmap.mutate();
        addState(new int[]{android.R.attr.state_selected}, mutated);
        addState(new int[]{}, mutated);
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
    }

    @Override
    protected final boolean onStateChange(final int[] stateSet) {
        boolean isSelected = false;
        for (final int item : stateSet) {
            if (item == android.R.attr.state_selected) {
                isSelected = true;
            }
        }

        if (isSelected) {
            super.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        } else {
            super.setColorFilter(unselectedColor, PorterDuff.Mode.SRC_IN);
        }

        return super.onStateChange(stateSet);
    }

    @Override
    public final boolean isStateful() {
        return true;
    }
}
