/*
 * Handles a failed token refresh by clearing the stored identity URL, service URL and both tokens.
 * It then cancels every request held by the owner's main queue and posts an event saying the
 * refresh token failed.
 */
package app.ui;

import com.evleno.crm.salesforce.api.AbstractSalesforceCall;
import com.evleno.login.model.SalesforceAuthInfo;
import com.evleno.volley.VolleyError;

final class RefreshFailureListener implements Response.ErrorListener {
    private AuthorizedRequestQueue owner;

    RefreshFailureListener(final AuthorizedRequestQueue o) {
        this.owner = o;
    }

    public final void onError(final VolleyError e) {
        final SalesforceAuthInfo i = SessionManager.getInstance().getUserInfo().salesforceAuthInfo;
        i.identityUrl = i.serviceUrl = i.refreshToken = i.accessToken = null;
        owner.requestQueue.cancelAll();
        EventBus.getDefault().post(new AbstractSalesforceCall.SalesforceRefreshTokenFailedEvent());
    }
}
