package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import de.greenrobot.event.EventBusException;

/**
 * This abstract class is a base fragment that registers itself with the event bus, measures how long it is visible
 * and forwards lifecycle calls to an optional presenter. It also defines basic menu handling helper methods and a
 * getter for the session.
 */
public abstract class BaseTrackedFragment<V extends ContextHolder, T extends PresenterContract<V>> extends Fragment {

  /**
   * Stays null unless createPresenter is overridden. Every presenter call below checks for null.
   */
  public T presenter;

  /**
   * -1 means not measured yet.
   */
  private long visibleStartTime;
  private long visibleDuration;

  public T createPresenter() {
    return null;
  }

  /**
   * Lets subclasses add their action bar items and makes the menu icons visible.
   *
   * @param menu     the menu to be modified.
   * @param inflater the inflater to be used to inflate items.
   */
  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Final, so subclasses add their items through addOptionsMenuItems instead.
    super.onCreateOptionsMenu(menu, inflater);

    if (isAdded()) {
      addOptionsMenuItems(menu, inflater);
      AppHelper.forceMenuIconsVisible(menu);

      BaseActivity activity = (BaseActivity) getActivity();
      // The activity must be a BaseActivity. The runnable is posted for the next animation frame,
      // after the menu has been built.
      activity.toolbar.postOnAnimation(new PostLayoutRunnable(activity));
    }
  }

  /**
   * A callback run when the menu inflates itself. It can be used to add items to the action bar.
   *
   * @param menu     the menu to be modified.
   * @param inflater the inflater to be used to inflate items.
   */
  public void addOptionsMenuItems(Menu menu, MenuInflater inflater) {}

  public static SessionSource getSession() {
    return SessionManager.getInstance();
  }

  @Override
  public void onResume() {
    super.onResume();

    try {
      // Bus errors are only logged, so a failed registration does not stop the fragment.
      EventBus.getDefault().register(this, true);
    } catch (EventBusException exc) {
      Logger.info("Bus", exc.getMessage(), exc);
    }
  }

  @Override
  public void onPause() {
    try {
      EventBus.getDefault().unregister(this);
    } catch (EventBusException exc) {
      Logger.info("Bus", exc.getMessage(), exc);
    }

    super.onPause();
  }

  public void onEvent(Object event) {}

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Reset on each onCreate call, so a start time from an earlier cycle is never reused.
    visibleStartTime = -1;
    visibleDuration = -1;

    presenter = createPresenter();
    if (presenter != null) {
      // The presenter receives getArguments() immediately after it is created.
      presenter.onArguments(getArguments());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    if (presenter != null) {
      presenter.onViewReady();
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    if (presenter != null) {
      // data may be null. It is forwarded whatever the request and result codes are.
      presenter.onIntent(data);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    visibleStartTime = System.currentTimeMillis();
  }

  @Override
  public void onStop() {

    super.onStop();

    // If onStart has not stamped a start since onCreate, the duration stays -1 and an error is logged.
    // Otherwise a start of 1000 with a current time of 4500 gives 3500 ms.
    if (visibleStartTime < 0) {
      visibleDuration = -1;

      Logger.error("Tracking", "Couldn't define visible time for " + getClass().getSimpleName());
    } else {
      visibleDuration = System.currentTimeMillis() - visibleStartTime;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
