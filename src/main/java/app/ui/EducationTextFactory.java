/*
 * Builds centered label views for the login education screens and resolves their text. createLabel
 * makes a MaxWidthTextView, colors it from the theme, sizes it, passes on the width cap and sets
 * its text from getLocalizedText. getLocalizedText maps known keys to string resources and
 * otherwise keeps the given text.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.evleno.R;

public final class EducationTextFactory {

    public final Context context;
    public final boolean isTablet;

    public EducationTextFactory(Context context) {
        this.context = context;
        // A smallest screen width of 600 dp or more counts as a tablet; for example 600 gives true
        // and 599 gives false.
        this.isTablet = (context.getResources().getConfiguration().smallestScreenWidthDp >= 600);
    }

    public final TextView createLabel(String key, String label, int labelSizeDefault, int customMaxWidth) {
        final MaxWidthTextView maxWidthTextView = new MaxWidthTextView(context);
        final Resources.Theme theme = context.getTheme();
        // The color comes from the theme attribute spTextColorDefault and falls back to white when
        // it does not resolve; the array is recycled as soon as the color is read.
        final TypedArray typedArray = theme.obtainStyledAttributes(new int[] {R.attr.spTextColorDefault});
        final int textColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        maxWidthTextView.setTextColor(textColor);
        maxWidthTextView.setGravity(Gravity.CENTER);
        maxWidthTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelSizeDefault);
        // MaxWidthTextView reads the cap in 1024ths of its measure size, and zero or less leaves
        // the width unlimited.
        maxWidthTextView.setCustomMaxWidth(customMaxWidth);
        maxWidthTextView.setText(getLocalizedText(key, label));
        return maxWidthTextView;
    }

    public final String getLocalizedText(String key, String text) {
        if (key == null) {
            return text;
        }
        int resId = 0;
        // Unknown keys, including title_frame_1, leave resId at 0 and fall through to return the
        // given text. label_frame_5 returns early through TextHelper.getAppNamedString instead of
        // context.getString.
        switch (key) {
            case "label_frame_1":
                resId = R.string.login_education_label_frame_1;
                break;
            case "label_frame_2":
                resId = R.string.login_education_label_frame_2;
                break;
            case "label_frame_3":
                resId = R.string.login_education_label_frame_3;
                break;
            case "label_frame_4":
                resId = R.string.login_education_label_frame_4;
                break;
            case "label_frame_5":
                return TextHelper.getAppNamedString(R.string.login_education_label_frame_5);
            case "title_frame_2":
                resId = R.string.login_education_title_frame_2;
                break;
            case "title_frame_3":
                resId = R.string.login_education_title_frame_3;
                break;
            case "title_frame_4":
                resId = R.string.login_education_title_frame_4;
                break;
            case "title_frame_5":
                resId = R.string.login_education_title_frame_5;
                break;
        }
        if (resId != 0) {
            return context.getString(resId);
        }
        return text;
    }
}
