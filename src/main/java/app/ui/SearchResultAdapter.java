/*
 * Lists search hits with one row per page, reading from matchCounts, which maps a page number to
 * its count of matches. Each row shows a page label, the count with a singular or plural label,
 * and a page thumbnail loaded by key. Views are recycled through a ViewHolder kept in the row's
 * tag.
 */
package app.ui;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleno.R;

public final class SearchResultAdapter extends SimpleBaseAdapter {
    private final String documentId;
    /**
     * SparseIntArray keeps its keys sorted, so rows appear in ascending page order whatever order
     * the counts were added in.
     */
    public SparseIntArray matchCounts = new SparseIntArray();
    private final String matchLabel;
    private final String matchesLabel;
    private final String pageLabel;
    private final ImageLoader thumbnailLoader;

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    static final class ViewHolder {
        TextView matchesText;
        TextView resultText;
        ImageView thumbnail;

        private ViewHolder() {
        }
    }

    public SearchResultAdapter(Context context, String documentId, ImageLoader imageLoader) {
        this.thumbnailLoader = imageLoader;
        this.documentId = documentId;
        this.pageLabel = context.getString(R.string.pdf_search_page);
        this.matchesLabel = context.getString(R.string.pdf_search_matches);
        this.matchLabel = context.getString(R.string.pdf_search_match);
    }

    @Override
    public final int getCount() {
        return this.matchCounts.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the boxed page number at that row, not its match count.
        return this.matchCounts.keyAt(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pdf_search, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = convertView.findViewById(R.id.imageview_search);
            holder.resultText = convertView.findViewById(R.id.textview_search_result);
            holder.matchesText = convertView.findViewById(R.id.textview_search_matches);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int pageNo = this.matchCounts.keyAt(position);
        int matchesCount = this.matchCounts.valueAt(position);
        holder.resultText.setText(this.pageLabel + ' ' + pageNo);
        // Example: a count of 1 gives "1 " plus the singular label and 3 gives "3 " plus the
        // plural one; zero also takes the plural.
        holder.matchesText.setText(String.valueOf(matchesCount) + ' ' + (matchesCount == 1 ? this.matchLabel : this.matchesLabel));
        // The thumbnail key joins document id, page number and -trim.png, so page 12 of doc7 loads
        // doc7-12-trim.png.
        this.thumbnailLoader.display(this.documentId + '-' + pageNo + "-trim.png", holder.thumbnail);
        return convertView;
    }
}
