/*
 * Runs an automatic slideshow over a SlideshowPager backed by an InfinitePagerAdapter. The
 * constructor makes itself the adapter's slideController, which the adapter hands to its items as
 * their ToggleListener. onToggle then schedules MESSAGE_AUTO_MOVE on DelayedPageHandler. When the
 * message fires, the handler either steps through the inner pager of a PDF asset or advances the
 * outer pager. A user drag cancels pending moves, and the idle state that ends a drag hands the
 * controller to the adapter's primary item again.
 */
package app.ui;

import android.os.Message;
import android.support.v4.view.ViewPager;

import com.evleno.content.asset.fragments.DownloadFileFragment;
import com.evleno.content.asset.fragments.PdfDocumentFragment;

public final class AutoSlideController implements ToggleListener, ViewPager.OnPageChangeListener, SlideshowPager.OnTapListener
{
    public final DelayedPageHandler handler;
    public final PagerHost callbacks;
    public final InfinitePagerAdapter adapter;

    /**
     * Must be assigned before scroll events or auto-move messages arrive, because both dereference
     * it directly.
     */
    public SlideshowPager pager;
    /**
     * Selects the handler branch: true advances through snapToSlide, false makes one dissolve
     * slide when the adapter is infinite.
     */
    public boolean autoSlide;
    public boolean paused;
    public boolean started;
    /** True while a running slideshow is being stopped. */
    public boolean stopping;
    /**
     * Delay in milliseconds that onToggle uses when not paused; 2000 by default.
     */
    public int slideDelayMs;
    /**
     * True while the user drags. It blocks onToggle scheduling and lets the next idle state
     * recognize the end of a drag.
     */
    boolean dragging;

    public AutoSlideController(final PagerHost callbacks, final InfinitePagerAdapter adapter)
    {
        super();

        this.handler = new DelayedPageHandler(this);
        this.callbacks = callbacks;
        this.adapter = adapter;
        // Linking back makes createItemCallback return this controller to each item the adapter
        // creates.
        this.adapter.slideController = this;

        autoSlide = false;
        paused = false;
        started = false;
        dragging = false;
        slideDelayMs = 2000;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
    {
        // do nothing
    }

    @Override
    public void onPageSelected(final int position)
    {
        // do nothing
    }

    @Override
    public void onPageScrollStateChanged(final int state)
    {
        // Holds whether a drag was already under way before this change, so IDLE can tell a
        // finished drag from any other settle.
        boolean changedState = dragging;

        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                dragging = true;
                if (autoSlide) {
                    // Cancels the pending automatic move so it cannot fire in the middle of a
                    // drag.
                    handler.removeMessages(DelayedPageHandler.MESSAGE_AUTO_MOVE);
                }
                pager.applySlideshowTransformer(true);
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // Only the idle state that ends a drag restores the non-slideshow transformer and
                // passes this controller to the current primary fragment via attachCallback.
                if (changedState && autoSlide) {
                    pager.applySlideshowTransformer(false);
                    final AssetFragment primary = adapter.primaryItem;
                    if (primary != null) {
                        primary.attachCallback(this);
                    }
                }
                dragging = false;
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onToggle(final boolean paused)
    {
        // Toggles are ignored when auto sliding is off or during a drag. Otherwise any pending
        // move is replaced: paused schedules it after 200 ms, unpaused after slideDelayMs.
        if (!autoSlide || dragging) {
            // ignore
        } else {
            handler.removeMessages(DelayedPageHandler.MESSAGE_AUTO_MOVE);
            if (paused) {
                handler.sendEmptyMessageDelayed(DelayedPageHandler.MESSAGE_AUTO_MOVE, 200L);
            } else {
                handler.sendEmptyMessageDelayed(DelayedPageHandler.MESSAGE_AUTO_MOVE, slideDelayMs);
            }
        }
    }

    @Override
    public void onTap()
    {
        // The boolean that canSlide returns is not used here.
        if (callbacks != null) {
            callbacks.canSlide();
        }
    }

    /**
     * Listener for an inner PDF pager that keeps the controller's drag state but applies the
     * transformer to that inner pager. Equality by pager lets removeOnPageChangeListener, which
     * matches by equals, remove an earlier instance made for the same pager.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * Copies the enclosing controller so the methods reach its shared dragging, autoSlide and
         * handler state.
         */
        private AutoSlideController outer = AutoSlideController.this;
        private final SlideshowPager pager;

        public PageChangeListener(final SlideshowPager pager)
        {
            this.pager = pager;
        }

        @Override
        public boolean equals(final Object o)
        {
            if (o instanceof PageChangeListener) {
                return pager == ((PageChangeListener) o).pager;
            }
            return false;
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels)
        {
            // do nothing
        }

        @Override
        public void onPageSelected(final int position)
        {
            // do nothing
        }

        @Override
        public void onPageScrollStateChanged(final int state)
        {
            // The drag flag lives on the controller, so drags on the inner and outer pagers share
            // one state.
            boolean changedState = outer.dragging;

            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    outer.dragging = true;
                    if (outer.autoSlide) {
                        outer.handler.removeMessages(DelayedPageHandler.MESSAGE_AUTO_MOVE);
                    }
                    pager.applySlideshowTransformer(true);
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    if (changedState && outer.autoSlide) {
                        pager.applySlideshowTransformer(false);
                        final AutoSlideController controller = outer;
                        final AssetFragment primary = controller.adapter.primaryItem;
                        if (primary != null) {
                            primary.attachCallback(controller);
                        }
                    }
                    outer.dragging = false;
                    break;
                default:
                    // do nothing
                    break;
            }
        }
    }

    /**
     * Delivers MESSAGE_AUTO_MOVE to the controller reached through the reference held by
     * WeakHandler.
     */
    public static final class DelayedPageHandler extends WeakHandler<AutoSlideController>
    {
        public static final int MESSAGE_AUTO_MOVE = 1;

        public DelayedPageHandler(final AutoSlideController owner)
        {
            super(owner);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            // A missing or cleared owner reference drops the message.
            if (!(reference != null && reference.get() != null)) {
                return;
            }

            switch (msg.what) {
                case MESSAGE_AUTO_MOVE:
                    final AutoSlideController controller = reference != null ? reference.get() : null;
                    if (controller.autoSlide) {
                        // Starts true, so any primary item that is not a PDF fragment advances the
                        // outer pager.
                        boolean resetPresentation = true;
                        AssetFragment primary = controller.adapter.primaryItem;

                        // A DownloadFileFragment is unwrapped to its downloadedFragment, so a
                        // downloaded PDF is stepped through page by page.
                        if (primary instanceof DownloadFileFragment) {
                            primary = ((DownloadFileFragment) primary).downloadedFragment;
                        }

                        if (primary instanceof PdfDocumentFragment) {
                            // drop a previously added listener for this pager before deciding to add it again
                            final PdfDocumentFragment pdfFragment = (PdfDocumentFragment) primary;
                            final PageChangeListener pageChangeListener = controller.new PageChangeListener(pdfFragment.viewPager);
                            // The new listener equals any earlier one for this pager, so this
                            // removal keeps listeners from piling up across timer ticks.
                            pdfFragment.viewPager.removeOnPageChangeListener(pageChangeListener);

                            // On the last inner page the outer pager moves on instead; for
                            // example, current item 4 with pageCount 5 gives 4 + 1 >= 5. Otherwise
                            // the inner pager snaps and the outer pager stays.
                            if (pdfFragment.viewPager.getCurrentItem() + 1 >= pdfFragment.pagerAdapter.pageCount) {
                                resetPresentation = true;
                            } else {
                                pdfFragment.viewPager.applySlideshowTransformer(false);
                                pdfFragment.viewPager.addOnPageChangeListener(pageChangeListener);
                                pdfFragment.viewPager.snapToSlide();

                                resetPresentation = false;
                            }
                        }

                        if (resetPresentation) {
                            // Moves the outer slideshow pager.
                            controller.pager.snapToSlide();
                        }
                    } else if (controller.pager.getAdapter() instanceof InfinitePagerAdapter) {
                        // do a manual slide
                        controller.pager.setSlowSettlingEnabled(true);
                        // Slow settling and the dissolve transformer must be set before
                        // setCurrentItem so that this one animated step uses them.
                        controller.pager.setPageTransformer(false, TransitionFactory.dissolveTransition);
                        // The infinite adapter's large count lets the position simply grow by one;
                        // getRealPosition maps it back to a real item.
                        controller.pager.setCurrentItem(controller.pager.getCurrentItem() + 1, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Host callbacks; in this file only canSlide is called, from onTap.
     */
    public interface PagerHost
    {
        void onSlideEnd();

        void onSlideRequested();

        boolean canSlide();

        void setDelay(long delay);
    }
}
