/*
 * Flattens a PDF outline into the rows a list currently shows and renders each as an indented row
 * with an open or closed arrow. setBookmarks walks the top-level siblings and, depth first, the
 * children of each open entry. It fills the bookmarks list that getCount, getItem and getView
 * read, and the listener it stores is attached to each newly inflated row.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Bookmark;
import com.evleno.R;

import java.util.ArrayList;

public final class BookmarkAdapter extends SimpleBaseAdapter {
    private final int basePadding;
    private BookmarkRowView.BookmarkClickListener listener;
    /**
     * The list order is the display order: each entry is followed by its visible descendants.
     */
    public ArrayList<Bookmark> bookmarks = new ArrayList<>();
    private final Drawable closedIcon;
    private final int indentSize;
    private final int arrowSize;
    private final Drawable openIcon;

    @Override
    public final int getCount() {
        return this.bookmarks.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.bookmarks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public BookmarkAdapter(Context context) {
        Resources resources = context.getResources();
        this.basePadding = resources.getDimensionPixelSize(R.dimen.padding_medium);
        this.indentSize = resources.getDimensionPixelSize(R.dimen.padding_xlarge);
        this.arrowSize = resources.getDimensionPixelSize(R.dimen.pdf_outline_arrow_size);
        this.openIcon = DrawableLoader.getDrawable(context, R.drawable.cp_outline_open);
        this.closedIcon = DrawableLoader.getDrawable(context, R.drawable.cp_outline_closed);
    }

    /**
     * Example: siblings A (open, children A1 and A2) and B (closed, child B1) give [A, A1, A2, B].
     * The walk stops at the first invalid sibling. A PDFNetException ends it early but keeps what
     * was collected, and the list is still refreshed.
     */
    public final void setBookmarks(BookmarkRowView.BookmarkClickListener listener, Bookmark bookmark) {
        this.listener = listener;
        this.bookmarks.clear();
        if (null != bookmark) {
            try {
                while (true) {
                    if (!bookmark.isValid()) {
                        break;
                    }
                    collectBookmarks(this.bookmarks, bookmark);
                    Bookmark next = bookmark.getNext();
                    bookmark = next;
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    private void collectBookmarks(ArrayList<Bookmark> result, Bookmark bookmark) {
        try {
            if (bookmark.isValid()) {
                result.add(bookmark);
                // Children of closed entries are skipped, so the list reflects each entry's open
                // state at the time of the call.
                if (bookmark.isOpen() && bookmark.hasChildren()) {
                    Bookmark foo = bookmark.getFirstChild();
                    while (foo.isValid()) {
                        collectBookmarks(result, foo);
                        foo = foo.getNext();
                    }
                }
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BookmarkRowView row;
        // A recycled view is reused only when it is a TextView instance. Only freshly inflated
        // rows receive the listener, so a reused row keeps the listener it was given when created.
        if (null != convertView && TextView.class.isInstance(convertView)) {
            row = (BookmarkRowView) convertView;
        } else {
            row = (BookmarkRowView) LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pdf_bookmark, parent, false);
            row.setOnLeftDrawableClickedListener(this.listener);
        }
        Bookmark bookmarkItem = this.bookmarks.get(position);
        row.setPosition(position);
        try {
            // Left padding grows with depth, and leaf rows add arrowSize so their text lines up
            // with rows that show an arrow. Example with indentSize 32, basePadding 16 and
            // arrowSize 24: a leaf at indent 2 gets 2*32+16+24 = 104 pixels.
            int indent = bookmarkItem.getIndent() * this.indentSize + this.basePadding;
            if (!bookmarkItem.hasChildren()) {
                row.setCompoundDrawables(null, null, null, null);
                indent += arrowSize;
            } else {
                row.setCompoundDrawablesWithIntrinsicBounds(bookmarkItem.isOpen() ? this.openIcon : this.closedIcon, null, null, null);
            }
            // Only the start padding changes; top and bottom are kept, and the end padding is
            // passed as the right value.
            row.setPadding(indent, row.getPaddingTop(), row.getPaddingEnd(), row.getPaddingBottom());
            row.setText(bookmarkItem.getTitle());
        } catch (PDFNetException e) {
            // The title is blanked, but any icon or padding already set, or left from a recycled
            // row, stays.
            row.setText("");
        }
        return row;
    }
}
