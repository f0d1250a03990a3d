/*
 * Bottom-docked panel made of two horizontal RecyclerViews: a row of asset containers and, drawn
 * above it and overlapping it by the arrow height, a row of pdf pages for the highlighted
 * container. Callers supply containers through setAssetContainerData, a document through
 * setPdfData, and positions through setCurrentItem and setCurrentPage. Taps in either row come
 * back through the adapter listener callbacks and are passed on to the AssetSelector. In the items
 * adapter, selectedPosition is the committed choice and highlightPosition is the one being
 * browsed. While the panel is visible, setPdfData and setCurrentItem post a row count (1 or 2) and
 * the measured height to the ProgressListener.
 */
package com.evleno.content.scrubber.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evleno.R;
import com.evleno.content.asset.model.AssetContainer;

import de.greenrobot.event.EventBusException;

import java.util.List;

import app.ui.AssetSelector;
import app.ui.ImageCache;
import app.ui.ImageLoader;
import app.ui.Logger;
import app.ui.EventBus;
import app.ui.PdfDocument;
import app.ui.ProgressListener;
import app.ui.ScrubberItemAdapter;
import app.ui.ScrubberItemSpacing;
import app.ui.ScrubberPageAdapter;
import app.ui.SimpleImageLoader;

/**
 * A custom scrubber that shows a horizontal row of documents and, above it, a horizontal row of
 * the pdf pages of the selected document.
 */
public class Scrubber extends ViewGroup implements ScrubberItemAdapter.OnItemSelectedListener,
        ScrubberPageAdapter.OnPageSelectedListener {

    @BindView(R.id.recyclerview_pages)
    RecyclerView recyclerViewPages;
    @BindView(R.id.recyclerview_items)
    RecyclerView recyclerViewItems;
    /**
     * Height in pixels by which the pages row overlaps the items row, read from
     * scrubber_arrow_height.
     */
    private int arrowHeight;
    public ScrubberPageAdapter pagesAdapter;
    private ScrubberItemAdapter itemsAdapter;
    private List<AssetContainer> assetContainers;
    private AssetSelector scrubberListener;
    /**
     * Callers set this before calling animateVisibility. It also decides whether row counts are
     * reported to stateListener.
     */
    public boolean visible;
    /**
     * Created lazily by getImageCache and handed to the pages adapter.
     */
    private ImageLoader imageCache;

    ProgressListener stateListener;

    public Scrubber(Context context) {
        this(context, null);
    }

    public Scrubber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Scrubber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates both rows into this group so that the binding below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_scrubber, this, true);

        ButterKnife.bind(this);

        setFitsSystemWindows(true);

        // Both rows scroll horizontally, share the same spacing decoration, and report taps back
        // to this view through their adapters.
        recyclerViewItems.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewItems.addItemDecoration(new ScrubberItemSpacing(getResources()));
        this.itemsAdapter = new ScrubberItemAdapter();
        itemsAdapter.listener = this;
        recyclerViewItems.setAdapter(itemsAdapter);
        recyclerViewItems.setHasFixedSize(true);

        recyclerViewPages.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewPages.addItemDecoration(new ScrubberItemSpacing(getResources()));
        pagesAdapter = new ScrubberPageAdapter(getImageCache());
        this.pagesAdapter.listener = this;
        ScrubberPageAdapter pageAdapter = pagesAdapter;
        // The pages adapter starts with empty asset ids until an item is chosen.
        String assetUniqueId = pageAdapter.assetId = "";
        if (TextUtils.isEmpty(pageAdapter.selectedAssetId)) {
            pageAdapter.selectedAssetId = assetUniqueId;
        }
        this.pagesAdapter.selectedAssetId = "";
        recyclerViewPages.setAdapter(this.pagesAdapter);
        recyclerViewPages.setHasFixedSize(true);

        this.arrowHeight = getContext().getResources().getDimensionPixelSize(R.dimen.scrubber_arrow_height);
        // Starts hidden. Callers set visible and call animateVisibility to show the panel.
        this.visible = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A bus failure while unregistering the pages adapter is only logged, so the detach still
        // completes.
        try {
            EventBus.getDefault().unregister(this.pagesAdapter);
        } catch (EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
        super.onDetachedFromWindow();
    }

    public void setScrubberListener(AssetSelector scrubberListener) {
        this.scrubberListener = scrubberListener;
    }

    public void setScrubberStateListener(ProgressListener scrubberStateListener) {
        this.stateListener = scrubberStateListener;
    }

    public void setAssetContainerData(List<AssetContainer> containers, int selectedPosition) {
        // when items are more than 1, display; otherwise hide.
        this.assetContainers = containers;
        // A list of two or more containers is shown, with both positions set to selectedPosition.
        // A list of zero or one container clears the row instead. A null list also takes the first
        // branch and passes null to setItems.
        if (assetContainers == null || assetContainers.size() > 1) {
            this.itemsAdapter.selectedPosition = selectedPosition;
            itemsAdapter.highlightPosition = selectedPosition;

            itemsAdapter.notifyDataSetChanged();
            this.itemsAdapter.setItems(assetContainers);
        } else {
            this.itemsAdapter.setItems((List<AssetContainer>) null);
        }
    }

    /**
     * Updates the data of the scrubber. Call this when highlighting/selecting a file, not
     * rearranging items.
     */
    public void setPdfData(final PdfDocument data, final boolean shouldAnimate) {
        // show the pages row only for documents with more than one page
        if (data == null || data.pageCount > 1) {

            // Delayed by 400 ms when animating and otherwise posted with no delay, so the row
            // update runs after the current work on the main thread.
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    pagesAdapter.updateState(data);
                    // The items adapter's highlighted flag tracks whether a multi-page document is
                    // loaded.
                    boolean hasPages = data != null;
                    // The items adapter is touched only when highlighted actually changes, and
                    // then only at the highlighted position.
                    if (itemsAdapter.highlighted != hasPages) {
                        itemsAdapter.highlighted = hasPages;
                        int position = itemsAdapter.highlightPosition;
                        itemsAdapter.notifyItemRangeChanged(position, 1);
                    }

                    // When a different item is being browsed than the selected one, its pages
                    // start from the first page. Otherwise the row goes back to the current page.
                    if (itemsAdapter.selectedPosition != itemsAdapter.highlightPosition) {
                        recyclerViewPages.scrollToPosition(0);
                    } else {
                        scrollTo(recyclerViewPages, pagesAdapter.currentPage);
                    }
                }
            }, shouldAnimate ? 400 : 0);

            if (data != null && visible) {
                if (visible) {
                    int pages = data.pageCount;
                    // Row count: 2 when the document has more than one page, else 1. For
                    // example, 5 pages gives 2 and 1 page gives 1.
                    final int numPages = (pages > 1) ? 2 : 1;
                    // Posted so the listener reads the height after pending layout.
                    post(new Runnable() {
                        @Override
                        public final void run() {
                            if (stateListener != null) {
                                stateListener.onProgressChanged(numPages, getMeasuredHeight());
                            }
                        }
                    });
                }
            }

        } else {
            // Documents with zero or one page clear the pages row and the highlight at once, with
            // no delay.
            this.pagesAdapter.updateState((PdfDocument) null);
            if (itemsAdapter.highlighted) {
                itemsAdapter.highlighted = false;
                int position = itemsAdapter.highlightPosition;
                itemsAdapter.notifyItemRangeChanged(position, 1);
            }
            if (visible) {
                // Here the row count comes from the pages adapter: 2 if it still holds more than
                // one item, else 1.
                int pages = visible ? ((pagesAdapter.getItemCount() > 1) ? 2 : 1) : 0;
                final int numPages = pages;
                post(new Runnable() {
                    @Override
                    public final void run() {
                        if (stateListener != null) {
                            stateListener.onProgressChanged(numPages, getMeasuredHeight());
                        }
                    }
                });
            }
        }
    }

    /**
     * Lazily builds one SimpleImageLoader over an ImageCache sized 5 * 1024 * 1024 = 5,242,880.
     * The method is synchronized, so concurrent first calls create only one loader.
     */
    private synchronized ImageLoader getImageCache() {
        if (imageCache == null) {
            int assetLogoSize = 5 * 1024 * 1024;
            Context context = getContext();
            ImageCache bitmapCache = new ImageCache(assetLogoSize);
            this.imageCache = new SimpleImageLoader(context, bitmapCache);
        }
        return imageCache;
    }

    /**
     * Slides the panel by its own height: translationY is 0 when visible and getHeight() when
     * hidden, over 150 ms. Cancelling first lets a new call reverse an animation already running.
     * The view becomes VISIBLE before a show starts and INVISIBLE only after a hide ends, so it
     * stays on screen while it slides.
     */
    public final void animateVisibility() {
        animate().cancel();

        animate()
                .translationY(visible ? 0 : getHeight())
                .setDuration(150)
                .withStartAction(new Runnable() {
                    @Override
                    public final void run() {
                        Scrubber scrubber = Scrubber.this;
                        if (visible) {
                            View view = scrubber;
                            if (view != null && view.getVisibility() != VISIBLE) {
                                view.setVisibility(VISIBLE);
                            }
                        }
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public final void run() {
                        Scrubber scrubber = Scrubber.this;
                        if (!visible) {
                            View view = scrubber;
                            if (view != null && view.getVisibility() != INVISIBLE) {
                                view.setVisibility(INVISIBLE);
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * A browsing tap moves only the highlight and leaves selectedPosition as it is. It points the
     * pages adapter at that container's asset and reports the container to the listener. It
     * requires assetContainers to be set and position to lie inside it.
     */
    @Override
    public final void onItemSelected(int position) {
        itemsAdapter.highlightPosition = position;

        itemsAdapter.notifyDataSetChanged();

        ScrubberPageAdapter pageAdapter = pagesAdapter;
        String assetUniqueId = pageAdapter.assetId = assetContainers.get(position).getUniqueAssetId();
        // selectedAssetId is filled only when it is empty, so it keeps the first asset id
        // assigned.
        if (TextUtils.isEmpty(pageAdapter.selectedAssetId)) {
            pageAdapter.selectedAssetId = assetUniqueId;
        }

        if (scrubberListener != null) {
            scrubberListener.onAssetSelected(assetContainers.get(position), position);
        }
    }

    /**
     * Reports a page tap together with the highlighted container. When no containers are set, the
     * asset passed is null.
     */
    @Override
    public final void onPageSelected(int page) {
        if (scrubberListener != null) {
            AssetContainer assetSelected = null;
            int selectedItem = itemsAdapter.highlightPosition;
            if (assetContainers != null && !assetContainers.isEmpty()) {
                assetSelected = assetContainers.get(selectedItem);
            }
            scrubberListener.onAssetPageSelected(assetSelected, selectedItem, page);
        }
    }

    /**
     * Commits a position: both the selected and highlight positions move, the items row scrolls
     * there and, if the panel is visible, the row count is posted. The call is ignored when no
     * containers are set.
     */
    public void setCurrentItem(int position, boolean animate) {
        if (assetContainers == null || assetContainers.isEmpty()) {
            return;
        }

        itemsAdapter.selectedPosition = position;
        itemsAdapter.highlightPosition = position;

        itemsAdapter.notifyDataSetChanged();

        ScrubberPageAdapter pageAdapter = pagesAdapter;
        String assetUniqueId = pageAdapter.assetId = assetContainers.get(position).getUniqueAssetId();
        if (TextUtils.isEmpty(pageAdapter.selectedAssetId)) {
            pageAdapter.selectedAssetId = assetUniqueId;
        }
        RecyclerView recyclerViewItems = this.recyclerViewItems;
        scrollTo(recyclerViewItems, position);

        if (visible) {
            int pages = pagesAdapter.getItemCount();
            final int numPages = (pages > 1) ? 2 : 1;
            post(new Runnable() {
                @Override
                public final void run() {
                    if (stateListener != null) {
                        stateListener.onProgressChanged(numPages, getMeasuredHeight());
                    }
                }
            });
        }
    }

    /**
     * Sets the current page and scrolls the pages row to it. When containers exist, both assetId
     * and selectedAssetId end up as the highlighted container's id.
     */
    public void setCurrentPage(int page) {
        ScrubberPageAdapter pageAdapter = pagesAdapter;
        pageAdapter.currentPage = page;
        pageAdapter.notifyDataSetChanged();

        if (assetContainers != null && !assetContainers.isEmpty()) {
            String assetUniqueId = assetContainers.get(itemsAdapter.highlightPosition).getUniqueAssetId();
            pageAdapter = pagesAdapter;
            String assetUniqueId1 = pageAdapter.assetId = assetUniqueId;
            if (TextUtils.isEmpty(pageAdapter.selectedAssetId)) {
                pageAdapter.selectedAssetId = assetUniqueId1;
            }

            pagesAdapter.selectedAssetId = assetUniqueId;
        }
        RecyclerView recyclerViewPages = this.recyclerViewPages;
        scrollTo(recyclerViewPages, page);
    }

    /**
     * Height is items height + pages height − arrowHeight, clamped at 0 and set as EXACTLY. For
     * example, items 200, pages 120 and arrow 20 give 300.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(recyclerViewItems, widthMeasureSpec, heightMeasureSpec);
        measureChild(recyclerViewPages, widthMeasureSpec, heightMeasureSpec);
        // the pages row overlaps the items row by the height of the arrow
        int pageAdapterHeight = recyclerViewItems.getMeasuredHeight() + recyclerViewPages.getMeasuredHeight() - arrowHeight;
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(0, pageAdapterHeight), MeasureSpec.EXACTLY));
    }

    /**
     * Lays out from the bottom up in local coordinates. The items row sits at the bottom, and the
     * pages row ends arrowHeight below the items row's top. With the numbers above and a height of
     * 300, items span 100–300 and pages span 0–120.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = l;
        int right = r;
        int recyclerViewHeight = b - getTop();
        int recyclerViewTop = recyclerViewHeight - recyclerViewItems.getMeasuredHeight();
        recyclerViewItems.layout(left, recyclerViewTop, right, recyclerViewHeight);

        int recyclerViewHeightArrow = recyclerViewItems.getTop() + arrowHeight;
        int recyclerViewTopArrow = recyclerViewHeightArrow - recyclerViewPages.getMeasuredHeight();
        recyclerViewPages.layout(left, recyclerViewTopArrow, right, recyclerViewHeightArrow);
    }

    /**
     * Full-width, wrap-content params anchored to the bottom of a FrameLayout host, which matches
     * the slide-down hide in animateVisibility.
     */
    public static FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * Scrolls smoothly rather than jumping. The reset to page 0 in setPdfData uses
     * scrollToPosition directly instead.
     */
    static void scrollTo(RecyclerView recyclerView, int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Tells the state listener the number of rows shown (0 when collapsed, 1 or 2) and the
     * scrubber's height; posted so the height is measured by then.
     */
    public static final class StateRunnable implements Runnable {
        private final Scrubber scrubber;
        private final int rows;

        public StateRunnable(Scrubber scrubber, int rows) {
            this.scrubber = scrubber;
            this.rows = rows;
        }

        @Override
        public void run() {
            if (scrubber.stateListener != null) {
                scrubber.stateListener.onProgressChanged(rows, scrubber.getMeasuredHeight());
            }
        }
    }
}
