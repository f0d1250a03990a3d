/*
 * Dialog fragment base that subscribes to the event bus only between onStart and onStop. It logs
 * bus errors instead of throwing them and tints its options menu.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuInflater;

import de.greenrobot.event.EventBusException;

public class EventFragment extends TintedDialogFragment {

  @Override
  public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    ThemeTinter.tintMenu(getActivity(), menu);
    AppHelper.forceMenuIconsVisible(menu);
  }

  /**
   * Accepts any event and does nothing; subclasses override it to react.
   */
  public void onEvent(Object event) {}

  @Override
  public void onStart() {
    super.onStart();

    try {
      EventBus.getDefault().register(this, true);
    } catch (EventBusException exc) {
      Logger.info("Bus", exc.getMessage(), exc);
    }
  }

  @Override
  public void onStop() {
    try {
      EventBus.getDefault().unregister(this);
    } catch (EventBusException exc) {
      Logger.info("Bus", exc.getMessage(), exc);
    }

    super.onStop();
  }
}
