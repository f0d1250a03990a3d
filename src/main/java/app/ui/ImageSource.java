/*
 * Wraps either a drawable or a drawable resource id and applies it to an ImageView. A static
 * helper installs artwork that reacts to the selected state, or hides the view when there is no
 * artwork.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageSource {
    protected Drawable drawable;
    /**
     * -1 marks "no resource"; the drawable constructor leaves it at -1.
     */
    protected int resourceId = -1;

    public ImageSource(final int resourceId) {
        this.resourceId = resourceId;
    }

    public ImageSource(final Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * A drawable takes priority over a resource; when neither is set, the view is cleared and
     * false is returned.
     */
    public boolean applyTo(final ImageView imageView) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            return true;
        } else if (resourceId != -1) {
            imageView.setImageResource(resourceId);
            return true;
        } else {
            imageView.setImageBitmap(null);
            return false;
        }
    }

    /**
     * StateListDrawable uses the first state that matches, so the selected entry must come before
     * the empty catch-all set. The two colors are used only on the isSvg path.
     */
    public static void setImageWithState(final Drawable normal, final int normalColor, final Drawable selected, final int selectedColor, final boolean isSvg, final ImageView imageView) {
        if (normal != null) {
            if (selected != null) {
                final StateListDrawable stateList = new StateListDrawable();
                stateList.addState(new int[] { android.R.attr.state_selected }, selected);
                stateList.addState(new int[] {}, normal);

                imageView.setImageDrawable(stateList);
            } else if (isSvg) {
                imageView.setImageDrawable(new SelectedStateDrawable(normal, normalColor, selectedColor));
            } else {
                imageView.setImageDrawable(normal);
            }
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
