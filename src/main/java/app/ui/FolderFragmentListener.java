/*
 * Adapts the items-added callback to FolderFragment.startAddToCollection, passing the held
 * fragment together with the action mode and list unchanged.
 */
package app.ui;

import android.support.v7.view.ActionMode;

import com.evleno.content.channelnodes.fragments.FolderFragment;

import java.util.List;

public final class FolderFragmentListener implements CollectionDialogs.ItemsAddedCallback {
    private final FolderFragment fragment;

    public FolderFragmentListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemsAdded(ActionMode state, List list) {
        FolderFragment.startAddToCollection(this.fragment, state, list);
    }
}
