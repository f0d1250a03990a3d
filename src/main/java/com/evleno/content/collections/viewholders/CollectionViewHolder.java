/*
 * Shows one collection as a list row with its title, a subtitle of relative time and item count,
 * and a preview, and reports taps to a listener; rows can be greyed out and made untappable when
 * empty.
 */
package com.evleno.content.collections.viewholders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.collections.model.Collection;

import app.ui.CheckmarkBadgeView;
import app.ui.CollectionPreviewView;
import app.ui.DateFormats;
import app.ui.DrawableLoader;
import app.ui.TextHelper;
import app.ui.ThemeTinter;

public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.title) TextView title;
    @BindView(R.id.subtitle) TextView subtitle;
    @BindView(R.id.icon) CollectionPreviewView collectionPreview;
    @BindView(R.id.icon_wrapper) public ViewGroup iconWrapper;
    public CheckmarkBadgeView previewHelper;

    private CollectionClickListener listener;
    private Collection currentCollection;
    private final boolean emptyDisabled;

    public CollectionViewHolder(View itemView, CollectionClickListener listener, boolean emptyDisabled) {
        super(itemView);
        this.listener = listener;
        this.emptyDisabled = emptyDisabled;

        ButterKnife.bind(this, itemView);

        // The row background is tinted by multiplying it with the current theme colour.
        Drawable d = itemView.getBackground();
        ThemeTinter.tintDrawableWithMode(d, ThemeTinter.getCurrentColor(), PorterDuff.Mode.MULTIPLY);
    }

    public final void bind(Collection collection) {
        currentCollection = collection;
        title.setText(collection.displayName);

        // The later of version and localId is the time shown, e.g. version 500 and localId 700
        // give 700.
        long syncTime = Math.max(collection.version, collection.localId);

        Context c = itemView.getContext();
        // sharedFlag picks between the one-item and plural strings; the subtitle becomes the
        // relative time, a dash, then that text.
        String displayName = TextHelper.getPluralString(c, collection.sharedFlag, R.string.items_one, R.string.items_plural);
        displayName =  DateFormats.formatRelativeTime(c.getResources(), syncTime) + " - " + displayName;

        subtitle.setText(displayName);
        collectionPreview.setCollection(collection, true);

        // Both branches set colours and the click listener, because a recycled holder keeps
        // whatever the previous collection left; with emptyDisabled set and sharedFlag 0 the row
        // is greyed and ignores taps.
        if (emptyDisabled && collection.sharedFlag == 0) {
            title.setTextColor(DrawableLoader.getColor(c, R.color.evleno_text_subtle));
            subtitle.setTextColor(DrawableLoader.getColor(c, R.color.evleno_text_disabled));
            itemView.setOnClickListener(null);
        }
        else {
            title.setTextColor(DrawableLoader.getColor(c, R.color.evleno_text_default));
            subtitle.setTextColor(DrawableLoader.getColor(c, R.color.evleno_text_secondary));
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the collection from the most recent bind.
        if (listener != null) {
            listener.onCollectionClick(currentCollection);
        }
    }

    public interface CollectionClickListener {
        void onCollectionClick(Collection collection);
    }
}
