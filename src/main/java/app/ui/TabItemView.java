package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only holds the text, icon and layout read from TabItem attributes.
 */
public final class TabItemView extends View {
    final CharSequence text;
    final Drawable icon;
    final int layout;

    public TabItemView(Context ctx) {
        this(ctx, null);
    }

    public TabItemView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        TypedAttributes attributes = new TypedAttributes(ctx, ctx.obtainStyledAttributes(
                attrs, android.support.design.R.styleable.TabItem));
        text = attributes.array.getText(android.support.design.R.styleable.TabItem_android_text);
        icon = attributes.getDrawable(android.support.design.R.styleable.TabItem_android_icon);
        // layout is 0 when no layout attribute is given.
        layout = attributes.array.getResourceId(android.support.design.R.styleable.TabItem_android_layout, 0);
        // Recycled only after all three values are read. Reading the array after this point is not
        // allowed.
        attributes.array.recycle();
    }
}
