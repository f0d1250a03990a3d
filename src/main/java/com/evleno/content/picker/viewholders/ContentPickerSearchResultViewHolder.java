/*
 * A content-picker row for a search result. It runs the base bind, then shows the result's tags
 * with the filter split into words for highlighting, or hides the tags layout. For SearchResult
 * containers, availability and the reason use canShare and expiresAt, which is compared with
 * System.currentTimeMillis, and a value of 0 or less means no expiry. The name and snippet prefer
 * the styled and highlighted text, falling back to the base versions.
 */
package com.evleno.content.picker.viewholders;

import android.content.res.Resources;
import android.view.View;

import butterknife.BindView;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.search.models.SearchResult;
import com.evleno.search.views.TagsLayout;

import java.util.ArrayList;

import app.ui.ContentPickerListener;
import app.ui.SearchResultRow;
import app.ui.TextHelper;
import app.ui.UploadRecord;

public class ContentPickerSearchResultViewHolder extends AssetContainerViewHolder implements SearchResultRow {


    @BindView(R.id.layout_tags)
    TagsLayout layoutTags;

    /**
     * LifeCycle
     */

    public ContentPickerSearchResultViewHolder(final View view, final AssetContainerListener listener) {
        super(view, listener);
    }

    @Override
    public final View getRowView() {
        return itemView;
    }

    /**
     * POJO binding
     */

    @Override
    public final void bind(ContentPickerListener pickerListener , CharSequence filter, SearchResult searchResult) {

        // The base bind stores searchResult as assetContainer, so the overrides below read this
        // result.
        bind(pickerListener, searchResult);

        // Tags are shown for unused results, for results with a non-empty asset, and for any
        // result with tag names. A null tagNames list counts as empty.
        final boolean hasTags =
                (searchResult.unused) || ((searchResult.asset != null) && !searchResult.asset.isEmpty());
        if (hasTags || !(searchResult.tagNames == null ? new ArrayList<>() : searchResult.tagNames).isEmpty()) {

            final CharSequence query = filter;
            // The filter is split on runs of whitespace, so "q3  report" gives ["q3", "report"].
            // An empty or null filter gives no tokens.
            final String[] tokens = !TextHelper.isEmpty(query) ? query.toString().split("\\s+") : new String[0];

            UploadRecord.fillTags(layoutTags, searchResult, tokens, null);

        } else if (layoutTags != null) {
            // The tags layout is only set to GONE if it is not already hidden.
            if (layoutTags.getVisibility() != View.GONE) {
                layoutTags.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Search rows leave the select-pages label unchanged.
     */
    @Override
    public final void updateSelectPagesLabel(boolean boldPageCount) {

    }

    /**
     * Subclass overrides
     */

    @Override
    public final boolean isAvailable(final AssetContainer assetContainer) {
        // Non-search containers, and null, fall back to the asset-based rules.
        if (assetContainer == null || !(assetContainer instanceof SearchResult)) {
            return super.isAvailable(assetContainer);
        }

        final SearchResult searchResult = (SearchResult) assetContainer;
        // For example, expiresAt of 0 never expires, while a positive expiresAt earlier than now
        // makes the row unavailable even if it can be shared.
        return searchResult.canShare
                && !(searchResult.expiresAt > 0 && System.currentTimeMillis() > searchResult.expiresAt);
    }

    @Override
    public final String getUnavailableReason(final Resources resources, final AssetContainer assetContainer) {
        // This assumes the container is a SearchResult. Expiry is checked before shareability, so
        // an expired and unshareable result shows the expired message, which is the reverse of the
        // base order.
        final SearchResult searchResult = (SearchResult) assetContainer;
        if (searchResult.expiresAt > 0 && System.currentTimeMillis() > searchResult.expiresAt) {
            return resources.getString(R.string.contentpicker_error_expired);
        } else {
            return searchResult.canShare
                    && !(searchResult.expiresAt > 0 && System.currentTimeMillis() > searchResult.expiresAt)
                    ? null : resources.getString(R.string.contentpicker_error_unshareable);
        }
    }

    @Override
    protected final CharSequence getDisplayName() {
        if (assetContainer instanceof SearchResult) {
            final SearchResult searchResult = (SearchResult) assetContainer;
            // styledName is used when it is non-empty, and the asset display name otherwise.
            return !TextHelper.isEmpty(searchResult.styledName) ? searchResult.styledName : super.getDisplayName();
        } else {
            return super.getDisplayName();
        }
    }

    @Override
    protected final CharSequence getSnippetText() {
        if (assetContainer instanceof SearchResult) {
            final SearchResult searchResult = (SearchResult) assetContainer;
            // An empty highlightedTitle falls back to the base snippet, which is "".
            return !TextHelper.isEmpty(searchResult.highlightedTitle) ? searchResult.highlightedTitle : super.getSnippetText();
        } else {
            return super.getSnippetText();
        }
    }
}
