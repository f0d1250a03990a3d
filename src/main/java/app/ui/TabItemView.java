/*
 * Reads a tab's text, icon and layout resource from the XML attributes of the TabItem styleable
 * and keeps them in final package-visible fields. The one-argument constructor passes null
 * attributes to the two-argument one.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.View;

public final class TabItemView extends View {
    final CharSequence text;
    final Drawable icon;
    final int layout;

    public TabItemView(Context ctx) {
        this(ctx, null);
    }

    public TabItemView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(ctx,
                attrs, android.support.design.R.styleable.TabItem);
        text = attributes.getText(android.support.design.R.styleable.TabItem_android_text);
        icon = attributes.getDrawable(android.support.design.R.styleable.TabItem_android_icon);
        // Gives 0 when no layout attribute is given.
        layout = attributes.getResourceId(android.support.design.R.styleable.TabItem_android_layout, 0);
        // All three values are copied out before the typed array is recycled, so the array is not
        // used again.
        attributes.recycle();
    }
}
