package app.ui;

import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;
import com.evleno.volley.VolleyError;

public final class PrivacyResultCallback implements Response2.ErrorListener {
    private ActivityBase listener;

    public PrivacyResultCallback() {
    }

    public PrivacyResultCallback(ActivityBase activity) {
        this.listener = activity;
    }

    /**
     * Privacy outcomes arrive as error types: an updated policy reports true, a not-accepted one
     * reports false, and any other error is ignored.
     */
    @Override
    public final void onError(VolleyError error) {
        ActivityBase target = this.listener;
        if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyUpdatedException) {
            target.onPrivacyPolicyChecked(true);
        } else if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyNotAcceptedException) {
            target.onPrivacyPolicyChecked(false);
        }
    }
}
