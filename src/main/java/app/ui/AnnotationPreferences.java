package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.evleno.R;

/**
 * The last annotation tool: its type (1 pen, 2 highlighter, 3 text), colour and a size per type.
 */
public final class AnnotationPreferences extends BasePreferences<AnnotationPreferences> {
    private final int defaultColor;

    public AnnotationPreferences(Context context, SharedPreferences preferences) {
        super(preferences);
        // The first colour of the annotation palette is the starting colour.
        this.defaultColor = context.getResources().getIntArray(R.array.annotation_colors)[0];
    }

    public int getAnnotationType() {
        return getInt("annotation_type", 1);
    }

    public void setAnnotationType(int type) {
        putInt2("annotation_type", type);
    }

    public int getAnnotationColor() {
        return getInt("annotation_color", defaultColor);
    }

    public void setAnnotationColor(int color) {
        putInt2("annotation_color", color);
    }

    /**
     * The highlighter starts wider than the other tools.
     */
    public float getAnnotationSize(int type) {
        return preferences.getFloat("annotation_size_" + type, type == 2 ? 20f : 5f);
    }

    public void setAnnotationSize(int type, float size) {
        edit().putFloat("annotation_size_" + type, size).apply();
    }
}
