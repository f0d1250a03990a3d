/*
 * Provides the content picker's section header with a fixed header layout. The enabled flag is
 * fixed at construction. When it is false, accepts is false for every position; otherwise the
 * decision is left to SectionAdapter.
 */
package app.ui;

import android.view.ViewGroup;

import com.evleno.R;
import com.evleno.showcasereports.viewholders.HeaderViewHolder;

public final class ContentPickerHeaderAdapter extends SectionAdapter {
    private final boolean enabled;

    public ContentPickerHeaderAdapter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(parent, R.layout.listitem_contentpicker_header);
    }

    @Override
    public final boolean accepts(int position) {
        return enabled && super.accepts(position);
    }
}
