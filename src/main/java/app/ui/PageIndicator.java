/*
 * A dot indicator view that follows a ViewPager. setViewPager moves the page-change listener from
 * the old pager to the new one, copies the adapter's page count into the reporter's config and
 * selects the pager's current page. onPageSelected records the previous and new positions in that
 * same config and redraws. Measuring and drawing are left to the reporter and its helper, which
 * read the config that these methods write.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The dots under a pager: one per page, the current page's highlighted (styled by piv_* attributes). */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final ResultListener.ShowcaseReporter reporter = new ResultListener.ShowcaseReporter();
    private ViewPager viewPager;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Style attributes are read in the constructor, before any pager is attached.
        reporter.readStyledAttributes(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Detaching first stops the old pager from driving this view after the switch.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            // A pager without an adapter counts as zero pages.
            reporter.config.count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            onPageSelected(pager.getCurrentItem());
        }
        // The page count can change the view's size, so a layout pass is requested rather than
        // only a redraw.
        requestLayout();
    }

    @Override
    public void onPageSelected(int position) {
        IndicatorSettings config = reporter.config;
        // For example, moving from page 2 to page 3 leaves the last position at 2 and the selected
        // and selecting positions at 3.
        config.lastSelectedPosition = config.selectedPosition;
        config.selectedPosition = position;
        config.selectingPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] size = reporter.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        reporter.helper.draw(canvas);
    }
}
