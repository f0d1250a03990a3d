/*
 * An AppCompatImageView that owns a ZoomAttacher and refits it whenever its drawable or size
 * changes, so zooming always starts from the fitted image.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image view that can be zoomed and dragged (see ZoomAttacher).
 */
public class ZoomableImageView extends AppCompatImageView {
    public final ZoomAttacher attacher;

    public ZoomableImageView(Context context) {
        super(context);
        attacher = new ZoomAttacher(this);
    }

    public void setOnViewTapListener(ZoomAttacher.OnTapListener listener) {
        attacher.tapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A call made while the superclass constructor runs finds attacher still null, since the
        // field is set only after super returns.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout gives the view its size, which update needs to compute the fit.
        attacher.update();
    }
}
