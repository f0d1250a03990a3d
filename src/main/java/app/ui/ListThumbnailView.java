/*
 * List-row variant of the thumbnail: it uses the list frame, placeholder icon set 1 and a 0.75
 * badge scale. The availability badge is off twice, once by the constructor flag and once by the
 * final override that onDraw consults, so loadPreview re-enabling the flag changes nothing.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.R;

public class ListThumbnailView extends FileThumbnailView {

    public ListThumbnailView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setCanDrawAvailabilityIcon(false);
    }

    public ListThumbnailView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setCanDrawAvailabilityIcon(false);
    }

    public ListThumbnailView(final Context context) {
        super(context);
        setCanDrawAvailabilityIcon(false);
    }

    @Override
    protected final int getPlaceholderDrawableId() {
        return R.drawable.container_thumbnail_list;
    }

    @Override
    protected final int getPlaceholderType() {
        return 1;
    }

    @Override
    protected final float getIconScale() {
        return 0.75f;
    }

    /**
     * onDraw checks this method, not the field, so the badge never appears in lists.
     */
    @Override
    public final boolean canDrawAvailabilityIcon() {
        return false;
    }

}
