/*
 * Keeps a Scrubber strip and the main ViewPager in step when an asset or a page is picked. Picking
 * an asset cancels interest in any PDF still loading. For a PDF whose file exists, it opens the
 * file with PdfOpenTask and passes the document to the scrubber; otherwise it simply scrolls to
 * the position. Picking a page sets it on the current PageSetter fragment, switching the pager
 * first when needed. pdfLoader marks the one load whose result is still wanted, and pdfLoading
 * stops scrollToPage from clearing the scrubber's PDF data while that load runs.
 */
package app.ui;

import android.support.v4.view.ViewPager;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.collections.model.CollectionItem;
import com.evleno.content.scrubber.views.Scrubber;

import java.io.File;

public final class ScrubberPresenter implements PdfOpenTask.OnDocumentOpenedListener, AssetSelector
{
    public PageFragmentProvider fragmentProvider;

    public Scrubber scrubber;
    public BaseActivity controller;
    /**
     * May be null. Page picks then go only to the current fragment, and pager scrolls requested by
     * scrollToPage do nothing.
     */
    public ViewPager viewPager;

    public String assetId;
    /**
     * Records the asset and page requested while the pager switches to another asset.
     */
    public PageState pendingPageState;
    public boolean pdfLoading;
    public PdfOpenTask pdfLoader;
    public boolean animateScroll;

    public ScrubberPresenter(BaseActivity controller, Scrubber scrubber, PageFragmentProvider fragmentProvider)
    {
        this.controller = controller;
        this.scrubber = scrubber;
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public void onAssetSelected(final AssetContainer details, final int position)
    {
        // A plain asset pick moves the pager without animation and does not wait for the PDF
        // before scrolling.
        showAssetWithOptions(details, position, true, false, true);
    }

    /**
     * Show the asset file.
     *
     * @param details         the details
     * @param position        the position
     * @param scrollPager     if the view pager is moved directly instead of the scrubber
     * @param scrollAfterPdf  if the page is still scrolled to when the pdf gets loaded
     * @param immediateScroll if the view pager jumps to the page without animation
     */
    public void showAssetWithOptions(final AssetContainer details, final int position, final boolean scrollPager, final boolean scrollAfterPdf, final boolean immediateScroll)
    {
        assetId = details.getUniqueAssetId();
        // A document still opening for the previous asset no longer applies.
        pdfLoading = false;
        pdfLoader = null;

        final Asset asset = details.getAsset();
        // Scrolls straight away when the asset is neither a "pdf" extension (ignoring case) nor
        // flagged for the alternative PDF view, or when it is a CollectionItem fixed to one page
        // (getPage() != -1).
        if (!(asset.getExtension().equalsIgnoreCase("pdf") || asset.prefersAlternativePdfView())
                || details instanceof CollectionItem && ((CollectionItem) details).getPage() != -1) {
            scrollToPage(position, scrollPager, immediateScroll);
            return;
        }

        final String filePath = BaseActivity.getSession().getPathManager().getExistingAssetPath(asset);
        final File asPdf = new File(filePath);
        // A missing or empty file skips loading and falls through to the default scroll.
        if (asPdf.exists() && asPdf.length() > 0) {
            loadPdf(filePath);

            // if we want to show the pdf first
            if (!scrollAfterPdf) {
                return;
            }
        }

        // default behaviour
        scrollToPage(position, scrollPager, immediateScroll);
    }

    @Override
    public void onAssetPageSelected(final AssetContainer details, final int position, final int page)
    {
        // Fetched before any pager move, so this is the fragment showing at the time of the pick.
        final AssetFragment frag = fragmentProvider.getFragment();

        if (viewPager == null) {
            if (frag instanceof PageSetter) {
                ((PageSetter) frag).setPage(page);
            }
        } else {

            // When the pager already shows this position, the page is set directly and the
            // scrubber is aligned. Otherwise the pager jumps without animation, and setPage is
            // posted so it reaches the fragment that is current after the jump.
            if (viewPager.getCurrentItem() == position
                    && frag instanceof PageSetter) {
                ((PageSetter) frag).setPage(page);
                // make sure the scrubber is on the correct position
                scrubber.setCurrentItem(position, true);
            } else {

                assetId = details != null ? details.getUniqueAssetId() : null;
                pendingPageState = new PageState(assetId, page);
                viewPager.setCurrentItem(position, false);

                viewPager.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final AssetFragment fragment = fragmentProvider.getFragment();
                        if (fragment instanceof PageSetter) {
                            ((PageSetter) fragment).setPage(page);
                        }
                    }
                });
            }
        }

        // reset the delay if necessary
        controller.setDelay(0L);
    }


    private void loadPdf(final String filePath)
    {
        pdfLoading = true;
        // The one-element array lets the anonymous listener read its own task, which does not yet
        // exist when the listener is built.
        final PdfOpenTask[] task = new PdfOpenTask[1];
        task[0] = new PdfOpenTask(new PdfOpenTask.OnDocumentOpenedListener()
        {
            @Override
            public void onDocumentOpened(final PdfDocument document)
            {
                // Only the most recently started load may update the scrubber.
                if (task[0] == pdfLoader) {
                    ScrubberPresenter.this.onDocumentOpened(document);
                }
            }
        });
        // Stored before execution so that even the first callback compares against this task. When
        // pdfLoader later changes or is set to null, as showAssetWithOptions does, this task's
        // result is ignored.
        pdfLoader = task[0];
        // The file path is the task's only argument.
        AsyncTaskExecutors.executeDefault(pdfLoader, new String[] {filePath});
    }

    @Override
    public void onDocumentOpened(final PdfDocument document)
    {
        pdfLoading = false;
        scrubber.setPdfData(document, false);
    }

    private void scrollToPage(final int position, final boolean scrollPager, final boolean immediateScroll)
    {
        // With scrollPager the pager moves, animated unless immediateScroll is set. Otherwise the
        // scrubber moves after 400 ms.
        if (scrollPager) {
            if (viewPager != null) {
                viewPager.setCurrentItem(position, !immediateScroll);
            }
        } else {
            scrubber.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked when the runnable runs, because scrubber is a public field that can
                    // change during the delay.
                    if (scrubber != null) {
                        scrubber.setCurrentItem(position, immediateScroll);
                    }
                }
            }, 400L);
        }

        // The scrubber's PDF data is cleared only when no load is pending, so a document about to
        // arrive is not first replaced with null.
        if (!pdfLoading) {
            scrubber.setPdfData(null, immediateScroll);
        }

        // An immediate scroll also hides a visible scrubber: it clears visible, animates the
        // change, then posts StateRunnable with state 0.
        if (immediateScroll) {
            final Scrubber view = scrubber;
            if (view.visible) {
                view.visible = false;
                view.animateVisibility();
                view.post(new Scrubber.StateRunnable(view, 0));
            }

            // reset the delay if necessary
            controller.setDelay(0L);
        }
    }
}
