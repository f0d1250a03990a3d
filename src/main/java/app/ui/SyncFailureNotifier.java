/*
 * Shows an error dialog when a personal content sync fails with type 1; other types are ignored.
 */
package app.ui;

import android.app.Activity;

import com.evleno.personalcontent.events.SyncPersonalContentFailedEvent;

public class SyncFailureNotifier {

  private Activity activity;

  public SyncFailureNotifier(Activity a) {
    this.activity = a;
  }

  public void onEventMainThread(SyncPersonalContentFailedEvent event) {
    switch (event.getType()) {
      case 1:

        // The tag lookup prevents a second dialog while one is already showing.
        if (activity.getFragmentManager().findFragmentByTag("sync_failed") == null) {
          SearchErrorDialog errorFragment = new SearchErrorDialog();
          errorFragment.show(activity.getFragmentManager(), "sync_failed");
        }

        break;

      default:
        break;
    }
  }
}
