/*
 * Shows a consent icon inflated from its own layout and tints the image's drawable with the
 * theme's current color once, at construction. Each of the three constructors runs the same setup
 * after the superclass constructor.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evleno.R;

import java.util.HashMap;

public final class ConsentIconView extends FrameLayout {
    private HashMap viewsById;

    public ConsentIconView(Context context) {
        super(context);
        initViews();
    }

    public ConsentIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConsentIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    private final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_icon_consent, this, true);
        ButterKnife.bind((View) this);

        // Views are cached by id after the first lookup.
        int ivConsentTintId = com.evleno.R.id.ivConsentTint;
        if (viewsById == null) {
            viewsById = new HashMap();
        }
        View cachedView = (View) viewsById.get(ivConsentTintId);
        if (cachedView == null) {
            cachedView = findViewById(ivConsentTintId);
            viewsById.put(ivConsentTintId, cachedView);
        }
        ImageView ivConsentTint = (ImageView) cachedView;

        ThemeTinter.tintDrawableWithColor(ivConsentTint.getDrawable(), ThemeTinter.getCurrentColor());
    }

}
