/*
 * After a successful token refresh, resumes the owner's paused main queue so that the requeued
 * requests run.
 */
package app.ui;

final class RefreshSuccessListener implements Response.ResponseListener {
    private AuthorizedRequestQueue owner;

    RefreshSuccessListener(final AuthorizedRequestQueue o) {
        this.owner = o;
    }

    @Override
    public final void onResponse(final Object r) {
        owner.requestQueue.resume();
    }
}
