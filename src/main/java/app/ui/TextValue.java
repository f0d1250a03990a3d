package app.ui;

import android.content.Context;

/**
 * A drawer text given either as a string resource or as a plain string.
 */
public final class TextValue {
    private final int textRes;
    private final String text;

    public TextValue(int textRes) {
        this.textRes = textRes;
        this.text = null;
    }

    public TextValue(String text) {
        this.textRes = 0;
        this.text = text;
    }

    public CharSequence getText(Context context) {
        return text != null ? text : context.getString(textRes);
    }
}
