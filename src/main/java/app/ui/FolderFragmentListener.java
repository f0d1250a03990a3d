package app.ui;

import com.evleno.content.channelnodes.fragments.FolderFragment;

import java.util.List;

/**
 * Passes added items and the action state unchanged to the fragment's add-to-collection step.
 */
public final class FolderFragmentListener implements ItemsAddedCallback {
    private final FolderFragment fragment;

    public FolderFragmentListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemsAdded(ActionState state, List list) {
        FolderFragment.startAddToCollection(this.fragment, state, list);
    }
}
