/*
 * Fragment base that keeps itself on the event bus between onStart and onStop, measures how long
 * it was visible from each onResume to the next onPause, and posts a layout pass after adding menu
 * items. Subclasses add their own event handlers.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuInflater;

import de.greenrobot.event.EventBusException;

public class TrackedFragment extends ButtonTintFragment {
    /**
     * -1 until the first onResume, which lets onPause detect a pause with no recorded resume.
     */
    private long visibleSince = -1;
    private long visibleDuration = -1;

    /**
     * Let the owning activity manage proper layout after items are added to the menu.
     *
     * @param menu     the menu used.
     * @param inflater the inflater to load items.
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AppHelper.forceMenuIconsVisible(menu);
        // page layout has changed
        final BaseActivity baseActivity = (BaseActivity) getActivity();
        // Requires a BaseActivity host. Posting on animation runs the layout after the new menu
        // items are in the toolbar.
        baseActivity.toolbar.postOnAnimation(new PostLayoutRunnable(baseActivity));
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this, true);
        } catch (final EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, so no event reaches a stopping fragment.
        try {
            EventBus.getDefault().unregister(this);
        } catch (final EventBusException e) {
            Logger.info("Bus", e.getMessage(), e);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibleSince = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // visibleSince is never reset, so every pause measures from the latest resume.
        if (visibleSince >= 0) {
            visibleDuration = System.currentTimeMillis() - visibleSince;
        } else {
            visibleDuration = -1;
            Logger.error("Tracking", "Couldn't define visible time for " + getClass().getSimpleName());
        }
    }

    /**
     * Accepts every posted object and does nothing with it.
     */
    public void onEvent(@SuppressWarnings({"UnusedParameters", "EmptyMethod"}) final Object event) {
    }
}
