/*
 * A bitmap drawable that paints a coloured triangular status marker over the top-left corner of
 * the image. The marker is scaled by the scale factor. One static Paint is shared by every
 * instance and recoloured on each draw, so drawing must stay on a single thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public final class CornerMarkerDrawable extends BitmapDrawable {
    private static final Paint paint = new Paint();

    private int status;
    private float scale;

    /**
     * Targets that are neither an ImageTarget nor an ImageView are ignored silently.
     */
    public static void applyBitmap(Object target, Bitmap bitmap) {
        if (target instanceof ImageTarget) {
            ((ImageTarget) target).setImageBitmap(bitmap);
        } else if (target instanceof ImageView) {
            ((ImageView) target).setImageBitmap(bitmap);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);

        paint.setColor(Color.WHITE);
        // The white triangle is one scale unit larger than the coloured one drawn over it, so only
        // a thin white band shows along the diagonal edge. With scale 2 the legs are 32 and 30
        // pixels. The int cast truncates fractional sizes.
        canvas.drawPath(createTriangle(new Point(0, 0), (int) (16 * scale)), paint);

        int color;
        // Status 1 gives yellow and 2 gives green. Status 0 and any other value give red.
        switch (status) {
            case 1:
                color = Color.YELLOW;
                break;
            case 2:
                color = Color.GREEN;
                break;
            case 0:
            default:
                color = Color.RED;
                break;
        }

        paint.setColor(color);
        canvas.drawPath(createTriangle(new Point(0, 0), (int) (15 * scale)), paint);
    }

    /**
     * Creates a triangle path.
     *
     * @param A top left corner of the right angled triangle
     * @param L length of one leg
     */
    private static Path createTriangle(Point A, int L) {
        Point B = new Point(A.x + L, A.y);
        Point C = new Point(A.x, A.y + L);
        // The path is left open; filling with the paint's default fill style closes it back to the
        // corner.
        Path path = new Path();
        path.moveTo(A.x, A.y);
        path.lineTo(B.x, B.y);
        path.lineTo(C.x, C.y);
        return path;
    }
}
