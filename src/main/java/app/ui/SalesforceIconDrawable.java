package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * The small mark shown after a Salesforce lead's name: a solid Salesforce-blue dot.
 */
public final class SalesforceIconDrawable extends GradientDrawable {
    public SalesforceIconDrawable(Context context) {
        setShape(OVAL);
        setColor(Color.rgb(0x00, 0xA1, 0xE0));
        int size = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
        setSize(size, size);
    }
}
