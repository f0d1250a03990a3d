package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A row of the PDF outline list. A tap on its left (open/closed) arrow goes to the listener
 * instead of selecting the row.
 */
public class BookmarkRowView extends AppCompatTextView {
    private BookmarkClickListener listener;
    public int position;

    public interface BookmarkClickListener {
        /** Returns true when the tap toggled the bookmark. */
        boolean onBookmarkToggled(BookmarkRowView row);
    }

    public BookmarkRowView(Context context) {
        super(context);
    }

    public BookmarkRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLeftDrawableClickedListener(BookmarkClickListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable left = getCompoundDrawables()[0];
        boolean onArrow = left != null && listener != null
                && event.getX() <= getPaddingLeft() + left.getBounds().width();
        if (onArrow && event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (onArrow && event.getAction() == MotionEvent.ACTION_UP) {
            return listener.onBookmarkToggled(this);
        }
        return super.onTouchEvent(event);
    }
}
