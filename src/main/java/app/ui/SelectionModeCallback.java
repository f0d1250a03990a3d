package app.ui;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Supplies the selection state and the item actions behind a select-all action mode.
 */
public interface SelectionModeCallback {
    void onPrepareActionMenu(ActionState mode, Menu menu);
    boolean onActionItemClicked(ActionState mode, MenuItem menuItem);
    void clearSelection();
    boolean isAllSelected();
}
