/*
 * One page tile of the scrubber: a thumbnail image with a page label. The constructor inflates the
 * tile, applies padding from three scrubber dimensions and binds the views. The thumbnail is
 * filled through imageCache when a PdfIconCreatedEvent arrives whose path equals outputPath; both
 * fields are public and are set by whoever fills the tile. Selection shows as an activated label
 * and a fully opaque thumbnail.
 */
package com.evleno.content.scrubber.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.scrubber.events.PdfIconCreatedEvent;

import app.ui.ImageLoader;

/**
 * A custom view to display scrubber page
 */
public class ScrubberParentPageView extends RelativeLayout {
    @BindView(R.id.thumb)
    public ImageView imageViewThumb;
    @BindView(R.id.textview_page_item)
    public TextView textViewPageItem;
    public ImageLoader imageCache;

    public String outputPath;
    private boolean thumbLoaded;

    public ScrubberParentPageView(Context context) {
        this(context, null);
    }

    public ScrubberParentPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrubberParentPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_scrubber_parent_page, this, true);

        int pageSizeMargin = getResources().getDimensionPixelSize(R.dimen.scrubber_padding_items);
        int pageSizeMarginTop = getResources().getDimensionPixelSize(R.dimen.scrubber_padding_item_top);
        int pageSizeMarginBottom = getResources().getDimensionPixelSize(R.dimen.scrubber_padding_item_bottom);

        // Left and right share one padding value, while top and bottom each have their own.
        setPadding(pageSizeMargin, pageSizeMarginTop, pageSizeMargin, pageSizeMarginBottom);

        ButterKnife.bind(this);

        thumbLoaded = false;
    }

    /**
     * Named for EventBus main-thread delivery. A null or different event path is ignored, and
     * nothing is shown while imageCache is null.
     */
    public void onEventMainThread(PdfIconCreatedEvent pdfIconCreatedEvent) {
        if (pdfIconCreatedEvent.getOutputPath() != null &&
                pdfIconCreatedEvent.getOutputPath().equals(outputPath)) {
            if (imageCache != null) {
                imageCache.display(outputPath, imageViewThumb);
            }
        }
    }

    public void setItemSelected(boolean selected) {
        textViewPageItem.setActivated(selected);
        // Unselected thumbnails are drawn at half opacity.
        imageViewThumb.setAlpha(selected ? 1.0f : 0.5f);
    }
}
