/*
 * Hooks a screen supplies to SelectionActionModeCallback: extra menu items, item click handling,
 * clearing the selection, and whether all items are selected.
 */
package app.ui;

import android.support.v7.view.ActionMode;

import android.view.Menu;
import android.view.MenuItem;

public interface SelectionModeCallback {
    void onPrepareActionMenu(ActionMode mode, Menu menu);
    boolean onActionItemClicked(ActionMode mode, MenuItem menuItem);
    void clearSelection();
    boolean isAllSelected();
}
