/*
 * Holds the visual settings for a styled text, built through Builder. create fills a Builder from
 * resources and the current theme color. The Builder's private maxLines, gravity and minWidth are
 * never passed to build, so every built style starts with those at zero and with no label.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.evleno.R;

public final class TextStyle {
    final int backgroundColor;
    final float cornerRadius;
    /**
     * The only non-final field among the package-visible ones; it is null after construction.
     */
    CharSequence label;
    private int maxLines;
    final int paddingBottom;
    final int paddingLeft;
    final int paddingRight;
    final int paddingTop;
    final int textColor;
    private int gravity;
    final float textSize;
    private int minWidth;
    final Typeface typeface;
    final int style;

    /**
     * Uses padding_8 on all four sides, the theme's current color for the text, and corner_radius
     * and textsize_medium from resources; the typeface stays Typeface.DEFAULT from the Builder.
     */
    public static TextStyle create(Context context, int style) {
        Resources resources = context.getResources();
        int padding = (int) context.getResources().getDimension(R.dimen.padding_8);
        Builder builder = new Builder();
        builder.backgroundColor = -1;
        builder.textColor = ThemeTinter.getCurrentColor();
        builder.cornerRadius = resources.getDimension(R.dimen.corner_radius);
        builder.textSize = resources.getDimension(R.dimen.textsize_medium);
        builder.style = style;
        builder.paddingLeft = padding;
        builder.paddingTop = padding;
        builder.paddingRight = padding;
        builder.paddingBottom = padding;
        return builder.build();
    }

    private TextStyle(int style, int backgroundColor, float textSize, Typeface typeface, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, float cornerRadius) {
        this.style = style;
        this.label = null;
        this.maxLines = 0;
        this.backgroundColor = backgroundColor;
        this.textSize = textSize;
        this.typeface = typeface;
        this.gravity = 0;
        this.minWidth = 0;
        this.textColor = textColor;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        this.cornerRadius = cornerRadius;
    }

    /**
     * Delegates unchanged to the private constructor; the byte argument is ignored.
     */
    TextStyle(int style, int backgroundColor, float textSize, Typeface typeface, int textColor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, float cornerRadius, byte b) {
        this(style, backgroundColor, textSize, typeface, textColor, paddingLeft, paddingTop, paddingRight, paddingBottom, cornerRadius);
    }

    public static final class Builder {
        int backgroundColor;
        int paddingBottom;
        int paddingLeft;
        int paddingRight;
        int paddingTop;
        int textColor;
        float textSize;
        private int maxLines = 0;
        private Typeface typeface = Typeface.DEFAULT;
        private int gravity = 0;
        private int minWidth = 0;
        float cornerRadius = 0.0f;
        int style = 0;

        /**
         * The defaults give no padding, no rounded corners, style 0 and a text size of 13 until a
         * caller overrides them.
         */
        public Builder() {
            this.backgroundColor = -1;
            this.textColor = -16777216;
            this.textSize = 13.0f;
            this.paddingLeft = 0;
            this.paddingTop = 0;
            this.paddingRight = 0;
            this.paddingBottom = 0;
        }

        /**
         * Each call creates a new TextStyle from the current Builder values, so one Builder can
         * produce several styles.
         */
        public final TextStyle build() {
            return new TextStyle(this.style, this.backgroundColor, this.textSize, this.typeface, this.textColor, this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom, this.cornerRadius, (byte) 0);
        }
    }
}
