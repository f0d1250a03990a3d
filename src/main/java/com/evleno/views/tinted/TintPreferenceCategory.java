/*
 * A preference category that recolors its title to the current theme tint each time its view is
 * bound.
 */
package com.evleno.views.tinted;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.ui.ThemeTinter;

/**
 * Preference category whose title is drawn in the current tint color.
 */
@Keep
public class TintPreferenceCategory extends PreferenceCategory {

    public TintPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TintPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The color is set on every bind, after super has set up the view, so it follows the tint
        // current at bind time. Layouts without a title view keep their color.
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(ThemeTinter.getCurrentColor());
        }
    }
}
