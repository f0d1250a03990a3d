/*
 * Lists the pages of an opened PDF as thumbnails in a RecyclerView. updateState takes the page
 * count and file prefix from a PdfDocument. Each bind builds the thumbnail path from the prefix
 * and the one-based page number. If that file exists and is not empty, it is shown through the
 * ImageLoader; otherwise the page view is registered on the EventBus to wait for it. Recycling or
 * detaching a view unregisters it, and reattaching repeats the file check.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evleno.content.scrubber.views.ScrubberParentPageView;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class ScrubberPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final ImageLoader imageLoader;

    /**
     * Zero until updateState supplies a document. It is also the bound that onBindViewHolder
     * checks against.
     */
    private int pageCount;
    /**
     * Works with selectedAssetId: a row is highlighted only when both the page and the asset
     * match.
     */
    public int currentPage;
    private String filePrefix;
    public String assetId;
    public String selectedAssetId;
    public OnPageSelectedListener listener;
    private Set<String> cachedFilePaths;

    public ScrubberPageAdapter(final ImageLoader imageLoader)
    {
        super();

        this.imageLoader = imageLoader;
        this.cachedFilePaths = new HashSet<>();

        // Stable ids equal to positions let RecyclerView match views to pages across
        // notifyDataSetChanged.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        final ScrubberViewHolder result = new ScrubberViewHolder(
                new ScrubberParentPageView(parent.getContext()));

        // One click listener is made per holder, holding both this adapter and the holder, rather
        // than a new one on each bind.
        result.itemView.setOnClickListener(new ScrubberItemClickListener(this, result));

        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder0, final int position)
    {
        final ScrubberViewHolder holder = (ScrubberViewHolder) holder0;

        // Positions outside 0..pageCount-1 leave the holder untouched.
        if (position < 0 || position >= pageCount) {
            return;
        }

        if (holder.pageIndex == position) {
            TextHelper.contentEquals(holder.title, assetId);
        }

        // The holder records its page and asset id so the selection test can compare that asset
        // with selectedAssetId.
        holder.pageIndex = position;
        holder.title = assetId;

        // Both the page and the asset must match, so page 3 of another document shown at the same
        // position is not highlighted.
        final boolean selected = currentPage == position && TextUtils.equals(selectedAssetId, holder.title);

        holder.parentPageView.setItemSelected(selected);

        // Page numbers in file names start at 1: prefix "p" with position 2 gives "p-3-trim.png".
        final String thumbPath = String.format("%s-%s-trim.png", filePrefix, position + 1);
        final ScrubberParentPageView pageView = holder.parentPageView;
        pageView.imageCache = imageLoader;
        pageView.outputPath = thumbPath;

        // Fills the {progress} and {max} placeholders of si_progress; position 2 of 10 pages gives
        // progress 3 and max 10.
        final String progressText = pageView.getContext().getString(com.evleno.R.string.si_progress)
                .replace("{progress}", String.valueOf(position + 1))
                .replace("{max}", String.valueOf(pageCount));
        pageView.textViewPageItem.setText(progressText);

        // only load thumbnails that already exist on disk
        final File thumbFile = new File(thumbPath);
        // A zero-length file counts as missing, so the view waits for the event instead of
        // displaying it.
        if (thumbFile.exists() && thumbFile.length() > 0L) {
            pageView.imageCache.display(thumbPath, pageView.imageViewThumb);
        } else if (!EventBus.getDefault().isRegistered(pageView)) {
            // The view shows its thumbnail when PdfIconCreator reports the file as written.
            EventBus.getDefault().register(pageView);
        }
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder0)
    {
        final ScrubberViewHolder holder = (ScrubberViewHolder) holder0;
        super.onViewRecycled(holder);

        if (holder.parentPageView != null) {
            final ScrubberParentPageView pageView = holder.parentPageView;
            // Unregistering on recycle means a view waiting in the pool no longer stays subscribed
            // for its previous page.
            if (EventBus.getDefault().isRegistered(pageView)) EventBus.getDefault().unregister(pageView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder0)
    {
        final ScrubberViewHolder holder = (ScrubberViewHolder) holder0;
        super.onViewDetachedFromWindow(holder);

        if (holder.parentPageView != null) {
            final ScrubberParentPageView pageView = holder.parentPageView;
            // Detached views stop listening; onViewAttachedToWindow registers them again if the
            // thumbnail is still missing.
            if (EventBus.getDefault().isRegistered(pageView)) EventBus.getDefault().unregister(pageView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder0)
    {
        final ScrubberViewHolder holder = (ScrubberViewHolder) holder0;
        super.onViewAttachedToWindow(holder);

        // outputPath stays null until the first bind, so a view attached before binding is
        // skipped. The file check is repeated because the thumbnail may have been written while
        // the view was detached.
        if (holder.parentPageView != null && holder.parentPageView.outputPath != null) {
            final ScrubberParentPageView pageView = holder.parentPageView;
            final File thumbFile = new File(pageView.outputPath);
            if (thumbFile.exists() && thumbFile.length() > 0L) {
                if (pageView.imageCache != null) {
                    pageView.imageCache.display(pageView.outputPath, pageView.imageViewThumb);
                }
            } else if (!EventBus.getDefault().isRegistered(pageView)) {
                EventBus.getDefault().register(pageView);
            }
        }
    }

    @Override
    public long getItemId(final int position)
    {
        return position;
    }

    /**
     * The adapter is dirty when the prefix changed, or when the prefix is the same but the page
     * count differs. For example, the same prefix going from 10 to 12 pages redraws, while an
     * identical prefix and count does not. A null document always counts as dirty and sets
     * pageCount to 0 but keeps the old prefix.
     */
    public void updateState(final PdfDocument document)
    {
        boolean dirty = false;
        if (document != null) {
            String curFilePrefix = document.prefix;

            dirty = !TextHelper.contentEquals(curFilePrefix, filePrefix)
                    || TextHelper.contentEquals(curFilePrefix, filePrefix)
                    && pageCount != document.pageCount;
        } else {
            dirty = true;
        }

        if (document == null) {
            this.pageCount = 0;
        } else {
            this.pageCount = document.pageCount;
            this.filePrefix = document.prefix;
        }

        // rebuild the cached paths list if necessary
        if (cachedFilePaths.isEmpty()) {
            for (int i = 0; i < this.pageCount; i++) {
                cachedFilePaths.add(String.format("%s-%s-trim.png", this.filePrefix, i + 1));
            }
        }

        // only redraw if we actually need to
        if (dirty) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return pageCount;
    }

    public interface OnPageSelectedListener
    {
        void onPageSelected(final int position);
    }
}
