/*
 * TextView transformation that shows text upper-cased in the locale from the context's
 * configuration; it ignores focus changes.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class UpperCaseTransformation implements TransformationMethod {

    private Locale locale;

    /**
     * Leaves locale null; only the Context constructor sets it.
     */
    UpperCaseTransformation() {
    }

    public UpperCaseTransformation(Context context) {
        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View view) {
        // A null source gives null.
        return source != null ? source.toString().toUpperCase(locale) : null;
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

}
