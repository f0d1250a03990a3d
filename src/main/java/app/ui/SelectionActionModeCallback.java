/*
 * Action-mode callback for multi-select screens. It builds the mode's menu, keeps one select-all
 * or deselect-all item in step with the selection, forwards item clicks, and clears the selection
 * when the mode ends. What is selected and what the actions do are left to the
 * SelectionModeCallback it wraps.
 */
package app.ui;

import android.support.v7.app.AppCompatActivity;

import android.support.v7.view.ActionMode;

import android.view.Menu;
import android.view.MenuItem;

import com.evleno.R;

public final class SelectionActionModeCallback implements ActionMode.Callback {
    public final AppCompatActivity activity;
    private final SelectionModeCallback callback;
    public boolean selectionActive;
    public ActionMode actionMode;

    public SelectionActionModeCallback(AppCompatActivity activity, SelectionModeCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.selectionActive = false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.setTitle(R.string.select_items);
        actionMode.getMenuInflater().inflate(R.menu.actionmode_select_all, menu);
        callback.onPrepareActionMenu(actionMode, menu);
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Swaps select-all for deselect-all, or back, only when the wrong one is present. For
        // example, with all items selected while select-all shows, it removes that item, inflates
        // deselect-all, retints and returns true. The next call finds deselect-all and returns
        // false, meaning the menu did not change.
        boolean allSelected = callback.isAllSelected();
        if(allSelected && menu.findItem(R.id.menu_actionmode_deselect_all) == null) {
            menu.removeItem(R.id.menu_actionmode_select_all);
            actionMode.getMenuInflater().inflate(R.menu.actionmode_deselect_all, menu);
            ThemeTinter.tintActionMode(activity, menu, null);
            return true;
        }
        else if(!allSelected && menu.findItem(R.id.menu_actionmode_select_all) == null){
            menu.removeItem(R.id.menu_actionmode_deselect_all);
            actionMode.getMenuInflater().inflate(R.menu.actionmode_select_all, menu);
            ThemeTinter.tintActionMode(activity, menu, null);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return callback.onActionItemClicked(actionMode, menuItem);
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        // The selection is cleared before the mode finishes, and the stored actionMode reference
        // is dropped afterwards.
        callback.clearSelection();
        actionMode.finish();
        this.actionMode = null;
    }
}
