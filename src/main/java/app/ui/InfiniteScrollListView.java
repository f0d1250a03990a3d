/*
 * Extends the sticky-header list with end-of-list detection. Its own scroll callback tracks when
 * the last row comes into view and then asks the registered listener to load more. A loadingMore
 * flag allows one request at a time. The flag is cleared by setEnableLoadMore or by a handler
 * message sent one second after scrolling stops. Detection only runs while a listener is set.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class InfiniteScrollListView extends StickyListHeadersListView implements AbsListView.OnScrollListener
{
    private Handler scrollHandler;
    private int scrollState;
    private boolean loadingMore = false;
    private boolean reachedEnd = false;
    private OnEndOfListReachedListener endOfListListener;

    public InfiniteScrollListView(Context context)
    {
        this(context, null);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setOnScrollListener(this);
        scrollHandler = new LoadMoreHandler(this);
    }

    public void setOnEndOfListReachedListener(OnEndOfListReachedListener listener)
    {
        this.endOfListListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newScrollState)
    {
        this.scrollState = newScrollState;
        switch (newScrollState)
        {
            case SCROLL_STATE_IDLE:
                // Stopping schedules message 1, which clears loadingMore after 1000 ms. Any
                // non-idle state cancels a pending message, so the flag resets only after a full
                // second without scrolling.
                scrollHandler.sendEmptyMessageDelayed(1, 1000);
                break;
            default:
                scrollHandler.removeMessages(1);
                break;
        }
    }

    /**
     * Call after a load finishes to allow the next end-of-list request.
     */
    public synchronized void setEnableLoadMore()
    {
        loadingMore = false;
    }

    private synchronized void notifyEndOfList()
    {
        // A load is requested only when the list has an adapter that is not empty.
        if(!loadingMore && getAdapter() != null && !getAdapter().isEmpty())
        {
            loadingMore = true;
            if (endOfListListener != null)
                endOfListListener.onEndOfListReached();
        }
    }

    /**
     * A request fires only on the change into reachedEnd while the list is still moving, so
     * resting at the bottom does not request again.
     */
    private synchronized void setReachedEnd(boolean reachedEnd)
    {
        if (this.reachedEnd != reachedEnd)
        {
            this.reachedEnd = reachedEnd;
            if (!loadingMore && this.reachedEnd && scrollState != SCROLL_STATE_IDLE)
                notifyEndOfList();
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisible, int visibleCount, int totalCount)
    {
        if (endOfListListener != null)
        {
            // A list whose rows all fit on screen never counts as reaching the end. With
            // firstVisible 15, visibleCount 5 and totalCount 20, 15 + 5 >= 20 marks the end.
            if (visibleCount < totalCount)
                setReachedEnd((firstVisible + visibleCount) >= totalCount);
        }
    }

    public static interface OnEndOfListReachedListener
    {
        void onEndOfListReached();
    }

    static final class LoadMoreHandler extends Handler
    {
        /**
         * The view is held weakly, so a delayed message does not keep a discarded list alive; the
         * message is dropped once the view is gone.
         */
        private final WeakReference<InfiniteScrollListView> outerRef;

        public LoadMoreHandler(InfiniteScrollListView parent)
        {
            outerRef = new WeakReference<InfiniteScrollListView>(parent);
        }

        @Override
        public final void handleMessage(Message msg) {
            InfiniteScrollListView view = outerRef.get();
            if (view != null) {
                switch (msg.what) {
                    case 1:
                        view.loadingMore = false;
                        break;
                }
            }
        }
    }
}
