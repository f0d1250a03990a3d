/*
 * Turns a view click into a call to the static AssetFragment.notifyContentClicked for the fragment
 * given at construction.
 */
package app.ui;

import android.view.View;

final class BaseFragmentClickListener implements View.OnClickListener {

    private final AssetFragment fragment;

    public BaseFragmentClickListener(AssetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AssetFragment.notifyContentClicked(fragment);
    }
}
