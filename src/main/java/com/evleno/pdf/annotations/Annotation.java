package com.evleno.pdf.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AnnotationSizes;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.pdf.annotations.styles.HighlighterAnnotation;
import com.evleno.pdf.annotations.styles.PenAnnotation;
import com.evleno.pdf.annotations.styles.TextAnnotation;
import com.evleno.utils.ITPParcelable;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.MainApplication;
import app.ui.Logger;
import app.ui.ColorParser;

/**
 * The base class for all annotations.
 */
public abstract  class Annotation implements ITPParcelable {
    public static final Parcelable.Creator<Annotation> CREATOR = new Parcelable.Creator<Annotation>() {
        @Override
        public Annotation createFromParcel(final Parcel parcel) {
            // writeToParcel writes the type first so the matching subclass can be built before the
            // rest is read. createOfType turns any unknown type into a pen.
            final int type = parcel.readInt();
            Annotation annotation = createOfType(MainApplication.getInstance().getApplicationContext(), type);
            annotation.readFromParcel(parcel);
            return annotation;
        }

        @Override
        public Annotation[] newArray(final int size) {
            return new Annotation[size];
        }
    };

    /**
     * The type of annotation.
     */
    public int type;

    /**
     * The stroke size of the annotation.
     */
    public float size;
    /**
     * savedSize, savedColor and savedPoints hold the loaded state that hasChanged compares
     * against.
     */
    private float savedSize;

    /**
     * The bounds of the annotation.
     */
    public RectF bounds;

    /**
     * The color of the annotation.
     */
    private int color;
    private int savedColor;

    /**
     * The list of points that define this annotation, in screen coordinate space.
     */
    protected ArrayList<PointF> points;
    protected ArrayList<PointF> savedPoints;

    /**
     * The callback obj for this annotation.
     */
    public AnnotationCallback callback;

    /**
     * Denotes whether this annotation has been initialized.
     */
    public boolean initialized;

    /**
     * Called whenever the annotation changes.
     */
    protected OnChangeListener changeListener;

    /**
     * The callback interface for {@link #callback}.
     */
    public interface AnnotationCallback {
        /**
         * Triggered for the given annotation.
         *
         * @param annotation The annotation.
         */
        void onAnnotation(Annotation annotation);
    }

    /**
     * Interface for handling changes in annotation data.
     */
    public interface OnChangeListener {
        /**
         * Triggered when the annotation changes.
         */
        void onChanged();
    }

    /**
     * The constructor for the {@link Annotation} class.
     *
     * @param type The type of the annotation.
     * @param size The initial size of the annotation.
     */
    protected Annotation(int type, float size) {
        this.type = type;
        this.size = size;
        // Both lists start empty, so the point methods here never see null.
        points = new ArrayList<>();
        savedPoints = new ArrayList<>();
        initialized = false;
    }

    /**
     * Whether this annotation has points.
     *
     * @return Whether this annotation has no points.
     */
    public boolean hasNoPoints() {
        return points.isEmpty();
    }

    /**
     * Sets the size of the annotation.
     *
     * @param size The new size of the annotation.
     * @return Whether the operation was successful.
     */
    public boolean setSize(final float size) {
        // The negated test also rejects NaN. An unchanged size returns false and does not notify.
        if (!(size >= 0) || this.size == size) {
            return false;
        }
        this.size = size;
        if (changeListener != null) {
            changeListener.onChanged();
        }
        return true;
    }

    /**
     * Gets the color of the annotation.
     *
     * @return The color of the annotation.
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color of the annotation.
     *
     * @param color The color of the annotation.
     * @return Whether the operation was successful.
     */
    public boolean setColor(final int color) {
        // Alpha is forced to opaque, so 0x80FF0000 is stored as 0xFFFF0000.
        int alphacolor = 0xFF000000 | (0xFFFFFF & color);
        if (this.color == alphacolor) {
            return false;
        }
        this.color = alphacolor;
        if (changeListener != null) {
            changeListener.onChanged();
        }
        return true;
    }

    /**
     * Whether this annotation has been modified since it was last saved.
     *
     * @return Whether this annotation has been modified since it was last saved.
     */
    public boolean hasChanged() {
        // Points count as changed if either list is null, the counts differ, or any pair differs
        // by PointF.equals.
        if (size != savedSize || color != savedColor) {
            return true;
        }

        boolean stillSomePointsDefined = true;
        if (points != null && savedPoints != null && points.size() == savedPoints.size()) {
            stillSomePointsDefined = false;
            for (int i = 0; i < points.size(); i++) {
                if (!points.get(i).equals(savedPoints.get(i))) {
                    stillSomePointsDefined = true;
                    break;
                }
            }
        }

        return stillSomePointsDefined;
    }

    /**
     * Sets the change data listener.
     *
     * @param listener The hook data listener.
     */
    public final void setChangeListener(final OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * Starts this annotation at the given position.
     *
     * @param x The x coord to start this annotation at.
     * @param y The y coord to start this annotation at.
     * @return Whether the operation was successful.
     */
    public boolean startAt(final float x, final float y) {
        // Adding the first point does not notify. Only moving an existing first point fires
        // onChanged. The call returns false if the point is already there.
        if (points.isEmpty()) {
            points.add(new PointF(x, y));
            return true;
        } else if (!points.get(0).equals(x, y)) {
            points.get(0).set(x, y);
            if (changeListener != null) {
                changeListener.onChanged();
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the first inserted point.
     *
     * @return The first point.
     */
    public final PointF getFirstPoint() {
        // An empty annotation yields a fresh (0, 0) that is not stored. Otherwise the stored point
        // itself is returned, so changing it changes the annotation.
        if (points.isEmpty()) {
            return new PointF(0, 0);
        }
        return points.get(0);
    }

    /**
     * Appends the [x, y] pair to this annotation's {@link #points} collection.
     *
     * @param x The x coord to append to {@link #points}.
     * @param y The y coord to append to {@link #points}.
     * @return Whether the operation was successful.
     */
    protected final boolean appendPoint(final float x, final float y) {
        return points.add(new PointF(x, y));
    }

    /**
     * Draws the annotation onto the given {@link Canvas}.
     *
     * @param c             The {@link Canvas} to draw on.
     * @param strokePainter The {@link Paint} to use for drawing the {@link Annotation}.
     */
    public abstract void draw(Canvas c, final Paint strokePainter);

    /**
     * Updates the annotation based on the received move data.
     *
     * @param x The new x position to update the annotation to.
     * @param y The new y position to update the annotation to.
     */
    public abstract void extendTo(float x, float y);

    /**
     * Reads the {@link Annotation} from a {@link JsonObject}.
     *
     * @param context    The {@link Context} that this operation is happening in. Used for the default size.
     * @param jsonObject The {@link JsonObject} to read from.
     * @param bounds     The bounds on which this operation in happening in.
     */
    public void readFromJson(final Context context, final JsonObject jsonObject, final RectF bounds) {
        try {
            if (jsonObject.has("size") && jsonObject.get("size").isJsonPrimitive()
                    && jsonObject.getAsJsonPrimitive("size").isNumber()) {
                // Size is stored relative to the longer side of the bounds, so 0.01 on 800x600
                // bounds gives 8.
                setSize(jsonObject.getAsJsonPrimitive("size").getAsFloat() * Math.max(bounds.width(), bounds.height()));
            } else {
                // Without a numeric size, the value comes from a call that takes the context and
                // the type.
                setSize(AnnotationSizes.forType(context, type));
            }

            // savedSize is copied after setSize, so a freshly loaded annotation shows no size
            // change. If setSize rejects the value, the previous size is kept and copied.
            savedSize = size;

            // A "color" string takes precedence over a "strokeColor" {r, g, b} object, and an
            // unparsable string falls back to black. Colors are assigned directly, not through
            // setColor, so no listener fires and the alpha is left as parsed.
            if (jsonObject.has("color") && jsonObject.get("color").isJsonPrimitive()) {
                try {
                    this.color = ColorParser.parseColor(jsonObject.getAsJsonPrimitive("color").getAsString());
                } catch (final IllegalArgumentException e) {
                    try {
                        // Only an IllegalStateException from the reporting call is caught and
                        // logged, so it does not abort the load.
                        Crashlytics.logException(e);
                    } catch (IllegalStateException f) {
                        Logger.warning("SPC", f.getMessage(), f);
                    }

                    color = Color.BLACK;
                }
            } else {
                if (jsonObject.has("strokeColor")) {
                    final JsonObject jsonColor = jsonObject.getAsJsonObject("strokeColor");
                    this.color = Color.rgb(jsonColor.get("r").getAsInt(), jsonColor.get("g").getAsInt(), jsonColor.get("b").getAsInt());
                } else {
                    color = Color.BLACK;
                }
            }
            savedColor = color;

            // Points are fractions of the bounds: x 0.5 with left 100 and width 200 gives 200.
            // Both lists get equal copies, so hasChanged starts false.
            final JsonArray points = jsonObject.getAsJsonArray("points");
            this.points = new ArrayList<>(points.size());
            this.savedPoints = new ArrayList<>(points.size());
            for (final JsonElement point : points) {
                final JsonArray pt = point.getAsJsonArray();
                final float x = bounds.left + (pt.get(0).getAsFloat() * bounds.width());
                final float y = bounds.top + (pt.get(1).getAsFloat() * bounds.height());
                this.points.add(new PointF(x, y));
                this.savedPoints.add(new PointF(x, y));
            }
        } catch (final IllegalArgumentException e) {
            Logger.warning(TAG, e.getMessage(), e);
        }
    }

    /**
     * Creates a new {@link Annotation} from the given {@link JsonObject}.
     *
     * @param context    The {@link Context} that this operation is happening in.
     * @param jsonObject The {@link JsonObject} to read the annotation from.
     * @param bounds     The set of bounds this is happening in.
     * @return The {@link Annotation }created from the {@link JsonObject}.
     */
    public static final Annotation fromJson(final Context context, final JsonObject jsonObject, final RectF bounds) {
        Annotation annotation;

        int type = -1;
        // Locale.ENGLISH keeps upper-casing independent of the device locale. MARKER and
        // HIGHLIGHTER both map to highlighter, and any other name leaves -1 and returns null.
        switch (jsonObject.getAsJsonPrimitive("type").getAsString().toUpperCase(Locale.ENGLISH)) {
            case "PEN":
                type = Annotation.TYPE_PEN;
                break;
            case "MARKER":
            case "HIGHLIGHTER":
                type = Annotation.TYPE_HIGHLIGHTER;
                break;
            case "TEXT":
                type = Annotation.TYPE_TEXT;
                break;
        }

        switch (type) {
            case TYPE_PEN:
                annotation = new PenAnnotation(context);
                break;
            case TYPE_HIGHLIGHTER:
                annotation = new HighlighterAnnotation(context);
                break;
            case TYPE_TEXT:
                annotation = new TextAnnotation(context);
                break;
            default:
                Logger.warning(TAG, "Trying to create annotation from unknown annotation type: " + String.valueOf(type));
                return null;
        }

        // The subclass override runs here, so line annotations also build their path.
        annotation.readFromJson(context, jsonObject, bounds);
        return annotation;
    }

    /**
     * Whether this annotation is drawn as a stroke.
     *
     * @return Whether this annotation is drawn as a stroke.
     */
    public abstract boolean isStroke();

    /**
     * Writes the {@link Annotation} to a {@link JsonElement}.
     *
     * @param bounds The bounds the points are stored relative to.
     * @return The {@link Annotation} as a {@link JsonElement}.
     */
    public JsonElement toJson(final RectF bounds) {
        final JsonObject annotationJson = new JsonObject();

        String type = "UNKNOWN";
        switch (this.type) {
            case TYPE_HIGHLIGHTER:
                type = "HIGHLIGHTER";
                break;
            case TYPE_PEN:
                type = "PEN";
                break;
            case TYPE_TEXT:
                type = "TEXT";
                break;
        }

        annotationJson.addProperty("type", type);
        // This is the inverse of readFromJson: size 8 on 800x600 bounds is written as 0.01.
        annotationJson.addProperty("size", size / Math.max(bounds.width(), bounds.height()));
        // The color is padded to exactly six lowercase hex digits with the alpha dropped, so
        // 0xFF00FF00 gives "00ff00".
        String colorHex = "000000" + Integer.toHexString(0xFFFFFF & this.color);
        annotationJson.addProperty("color", colorHex.substring(colorHex.length() - 6));

        final JsonArray points = new JsonArray();
        for (final PointF point : this.points) {
            final JsonArray pt = new JsonArray();
            // Float division means zero-width or zero-height bounds yield infinite or NaN values
            // rather than an exception.
            pt.add(new JsonPrimitive((point.x - bounds.left) / bounds.width()));
            pt.add(new JsonPrimitive((point.y - bounds.top) / bounds.height()));
            points.add(pt);
        }
        annotationJson.add("points", points);

        return annotationJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The tag for this class.
     */
    private static final String TAG = "Annotation";

    /**
     * The annotation type indicating this annotation is a {@link PenAnnotation}.
     */
    public final static int TYPE_PEN = 1;

    /**
     * The annotation type indicating this annotation is a {@link HighlighterAnnotation}.
     */
    public final static int TYPE_HIGHLIGHTER = 2;

    /**
     * The annotation type indicating this annotation is a {@link TextAnnotation}.
     */
    public final static int TYPE_TEXT = 3;

    @Deprecated
    public Annotation() {
        // Only points is created here. savedPoints stays null and type stays 0.
        points = new ArrayList<>();
    }

    /**
     * Creates a new {@link Annotation} of the given type.
     */
    public static Annotation createOfType(Context context, int type) {
        // Any value other than highlighter or text, including unknown ones, yields a pen.
        switch (type) {
            case Annotation.TYPE_HIGHLIGHTER:
                return new HighlighterAnnotation(context);
            case Annotation.TYPE_TEXT:
                return new TextAnnotation(context);
            default:
                return new PenAnnotation(context);
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Fields are read in the same order writeToParcel writes them, after CREATOR has already
        // consumed the type. readList appends to the existing lists.
        this.size = parcel.readFloat();
        this.savedSize = parcel.readFloat();
        this.color = parcel.readInt();
        this.savedColor = parcel.readInt();
        parcel.readList(points, null);
        parcel.readList(savedPoints, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.type);
        parcel.writeFloat(this.size);
        parcel.writeFloat(this.savedSize);
        parcel.writeInt(this.color);
        parcel.writeInt(this.savedColor);
        parcel.writeList(points);
        parcel.writeList(savedPoints);
    }
}
