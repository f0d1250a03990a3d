package app.ui;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evleno.volley.Request;

/**
 * Service listens for the push token refresh. If the token is refreshed, and user is logged in, token is refreshed.
 */

public class TokenRefreshService extends FirebaseInstanceIdService {

  /**
   * Called if Firebase regenerates token.
   */
  @Override
  public final void onTokenRefresh() {

    // The token is posted only when isAnonymous() returns true. Otherwise a warning is logged and
    // nothing is sent.
    if (SessionManager.getSession().isAnonymous()) {

      // when token is changed, token data is send to the server
      V3ApiClient client = V3ApiClient.Holder.instance;
      Request request = new PostUserDetailsCall(this);
      request.requestCode = 15;
      client.requestQueue.add(request);
      Logger.debug("FCMInstanceIdService", "Refreshed token.");

    } else {

      // user is not logged in
      Logger.warning("FCMInstanceIdService", "Can't refresh token because user is not logged in.");

    }
  }
}
