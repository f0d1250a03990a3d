/*
 * A RecyclerView holder whose row view is itself a TextView, exposed as textView for binding.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
  public TextView textView;

  public TextViewHolder(final View itemView) {
    super(itemView);
    this.textView = (TextView) itemView;
  }
}
