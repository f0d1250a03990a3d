/*
 * A thumbnail view whose availability icon is always off: the constructor clears the flag and
 * canDrawAvailabilityIcon always answers false, while placeholder type 1 and placeholder drawable
 * id 0 are fixed.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

public class AvailabilityIconView extends FileThumbnailView {

    public AvailabilityIconView(Context context) {
        this(context, null);
    }

    public AvailabilityIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the flag is cleared whichever one is used.
     */
    public AvailabilityIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCanDrawAvailabilityIcon(false);
    }

    @Override
    protected final int getPlaceholderType() {
        return 1;
    }

    @Override
    protected final int getPlaceholderDrawableId() {
        return 0;
    }

    @Override
    public final boolean canDrawAvailabilityIcon() {
        return false;
    }
}
