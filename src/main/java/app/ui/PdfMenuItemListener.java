/*
 * Passes popup menu clicks to the static PdfDocumentFragment.handleCollectionMenuItem, together
 * with the fragment and asset captured when the menu was set up, and returns its result as the
 * click-consumed flag.
 */
package app.ui;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.evleno.content.asset.fragments.PdfDocumentFragment;
import com.evleno.content.asset.model.Asset;

public final class PdfMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    private final PdfDocumentFragment fragment;
    private final Asset asset;

    public PdfMenuItemListener(PdfDocumentFragment fragment, Asset asset) {
        this.fragment = fragment;
        this.asset = asset;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return PdfDocumentFragment.handleCollectionMenuItem(fragment, asset, item);
    }
}
