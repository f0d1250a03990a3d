/*
 * Base for shapes that produce a Path for the given bounds; both constructors do nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class PathShape {

    public PathShape() {
    }

    public PathShape(Context context, AttributeSet attrs) {
    }

    public abstract Path buildPath(float left, float top, float right, float bottom);
}
