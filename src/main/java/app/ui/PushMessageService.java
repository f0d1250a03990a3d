package app.ui;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evleno.volley.Request;

/**
 * Service is listens for the push notifications, obtained from the server.
 */

public class PushMessageService extends FirebaseMessagingService {

  /**
   * Called when message is received.
   */
  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {

    boolean summaryRequestPending = false;

    // build the data map from the message extras if it hasn't been built yet
    if (remoteMessage.ˊ == null) {
      remoteMessage.ˊ = new CompactMap<>();
      for (String key : remoteMessage.ˎ.keySet()) {
        Object value = remoteMessage.ˎ.get(key);
        if (!(value instanceof String)) {
          continue;
        }
        String stringValue = (String) value;
        if (key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
          continue;
        }
        remoteMessage.ˊ.put(key, stringValue);
      }
    }

    // If parsing returns null, only an error is logged.
    FcmNotification notification = AppHelper.parseFcmNotification(remoteMessage.ˊ);

    if (notification != null) {
      // The message is handled only when isAnonymous() returns true.
      if (SessionManager.getSession().isAnonymous()) {
        notification.loadData(this);

        // show the notification once the helper has finished, whether it succeeded or not
        if (TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId)) {
          LocalizationHelper
            .create(new AppContextProvider(this.getApplicationContext()))
            .execute(new LocalizationHelper.Callback() {
              @Override
              public void onSuccess() {
                super.onSuccess();
                DownloadNotifier.getInstance(PushMessageService.this).showNotification(notification, true);
              }

              @Override
              public void onFailure(Throwable t) {
                super.onFailure(t);
                DownloadNotifier.getInstance(PushMessageService.this).showNotification(notification, false);
              }
            });
        } else {
          DownloadNotifier.getInstance(this).showNotification(notification, true);
        }

        // Runs right away, without waiting for the localization callback above.
        notification.postEvent(this);
        summaryRequestPending = true;
      }

      // if user is not logged in, Summary won't get refreshed
      if (summaryRequestPending) {
        // refresh summary
        V3ApiClient client = V3ApiClient.getInstance();
        Request request = new SummaryRequest();
        request.requestCode = 100;
        client.requestQueue.add(request);
      }
    } else {
      Logger.error("FCMListenerService", "Not able to handle message:" + remoteMessage);
    }
  }
}
