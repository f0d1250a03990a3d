/*
 * Recycler row holding one filter as a checkable text view. The binder sets filter and
 * filterListener, and each tap toggles the check and reports the new state.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;

import com.evleno.search.interfaces.SearchFilter;

public final class FilterViewHolder<T extends SearchFilter> extends RecyclerView.ViewHolder implements View.OnClickListener {
    public T filter;
    public final CheckedTextView checkBox;
    public FilterSelectionListener<T> filterListener;

    public FilterViewHolder(View itemView) {
        super(itemView);
        checkBox = (CheckedTextView) itemView;
        checkBox.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The toggle is done here by hand; with a null listener, only the tick changes.
        boolean checked = !this.checkBox.isChecked();
        this.checkBox.setChecked(checked);
        if (this.filterListener != null) {
            this.filterListener.onFilterChanged(checked, this.filter);
        }
    }
}
