/*
 * Shows an empty-list message that depends on connectivity. The constructor sets it from the
 * shared NetworkHelper. While the view is attached to a window, it listens on the default event
 * bus, and each connectivity event rewrites the text.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evleno.R;
import com.evleno.receivers.ConnectivityReceiverHelper;

import de.greenrobot.event.EventBusException;

/**
 *  A textview that informs the user that the ListView/ScrollView is empty and when there is no card data, it might be the result
 *  of an network error.
 */
public class ConnectivityErrorView extends ButtonBase {
  public ConnectivityErrorView(Context context) {
    this(context, null);
  }

  public ConnectivityErrorView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ConnectivityErrorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    Context appContext = getContext();

    // Creates the shared NetworkHelper on first use so its online state can be read below.
    if (NetworkHelper.instance == null) {
      NetworkHelper.instance = new NetworkHelper(appContext);
    }

    updateText(NetworkHelper.instance.isOnline());
  }

  private void updateText(boolean hasConnection) {
    String text;

    // Offline shows two lines: the load error, then the no-connection message with a trailing
    // period. Online shows only the no-visitors text.
    if (!hasConnection) {
      text = getResources().getString(R.string.error_could_not_load_data)
          + "\n"
          + getResources().getString(R.string.error_no_connection)
          + ".";
    }
    else {
      text = getResources().getString(R.string.no_visitors);
    }

    setText(text);
  }

  public void onEventMainThread(ConnectivityReceiverHelper.Event event) {
    updateText(event.getHasConnection());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    try {
      // Bus exceptions here and in onDetachedFromWindow are only logged, so attaching or detaching
      // the view never fails because of them.
      EventBus.getDefault().register(this, true);
    }
    catch (EventBusException ebex) {
      Logger.info("Bus", ebex.getMessage(), ebex);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    try {
      EventBus.getDefault().unregister(this);
    }
    catch (EventBusException ebex) {
      Logger.info("Bus", ebex.getMessage(), ebex);
    }
  }
}
