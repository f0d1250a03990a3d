/*
 * A plain RecyclerView holder over a row view, with no fields or behaviour added.
 */
package app.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SearchViewHolderBase extends RecyclerView.ViewHolder {
  public SearchViewHolderBase(View itemView) {
    super(itemView);
  }
}
