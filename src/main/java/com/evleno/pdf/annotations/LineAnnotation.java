/*
 * Keeps an AnnotationPath alongside the base class's point list, so a stroke can be drawn with one
 * drawPath call. startAt and extendTo add to the list and the path together, and the JSON and
 * parcel readers rebuild the path from the stored data. draw falls back to a single dot when every
 * point is the same.
 */
package com.evleno.pdf.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import com.google.gson.JsonObject;

/**
 * The base class for annotations drawn as lines.
 */
public abstract class LineAnnotation extends Annotation {

    /**
     * The first point becomes a moveTo and each appended point a lineTo, so the path follows the
     * same sequence as points.
     */
    private AnnotationPath path;

    /**
     * Creates a new {@link LineAnnotation}.
     *
     * @param type The {@link Annotation} type.
     * @param size The initial size to start this annotation at.
     */
    protected LineAnnotation(final int type, final float size) {
        super(type, size);
        path = new AnnotationPath();
    }

    @Override
    public final boolean startAt(final float x, final float y) {
        // The path gets a moveTo only when the base class added the first point or moved it. A
        // start at the unchanged first point adds nothing.
        if (super.startAt(x, y)) {
            path.moveTo(x, y);
            return true;
        }
        return false;
    }

    @Override
    public final boolean isStroke() {
        return true;
    }

    @Override
    public final void draw(Canvas c, Paint strokePainter) {
        // The caller's paint is overwritten on every call, so settings left by another annotation
        // do not carry over.
        strokePainter.setColor(this.getColor());
        strokePainter.setStrokeWidth(this.size);
        strokePainter.setStyle(Paint.Style.STROKE);

        // A single dot is drawn when all points coincide
        exit:
        {
            // Example: points (5,5) and (5,5) reach drawPoint at (5,5). One differing point, or an
            // empty list, leaves the block and draws the path.
            if (!points.isEmpty()) {
                final PointF first = points.get(0);
                for (final PointF point : points) {
                    if (!first.equals(point.x, point.y)) {
                        break exit;
                    }
                }
            } else {
                break exit;
            }

            c.drawPoint(this.getFirstPoint().x, this.getFirstPoint().y, strokePainter);
            return;
        }

        c.drawPath(path, strokePainter);
    }

    @Override
    public final void extendTo(final float x, final float y) {
        // appendPoint returns the result of ArrayList.add, so every call also extends the path.
        if (appendPoint(x, y)) {
            path.lineTo(x, y);
        }
    }

    @Override
    public final void readFromJson(final Context context, final JsonObject jsonObject, final RectF bounds) {
        super.readFromJson(context, jsonObject, bounds);

        // The path is rebuilt from the same "points" array, scaled by the same bounds. Example:
        // left 10, width 100 and x 0.5 give 60.
        path.readFromJson(jsonObject.get("points"), bounds);
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // The read order must match writeToParcel: the base fields come first, then the path. The
        // path is replaced by the parceled one.
        this.path = parcel.readParcelable(AnnotationPath.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.path, flags);
    }
}
