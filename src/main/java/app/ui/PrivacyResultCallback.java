/*
 * Maps two privacy-policy errors to the add-account view's prompt: an updated policy calls
 * showPrivacyPrompt(true) and a not-accepted one calls showPrivacyPrompt(false). All other errors
 * are ignored.
 */
package app.ui;

import com.evleno.login.api.PostUserDetailForPrivacyPolicyCall;
import com.evleno.volley.VolleyError;

public final class PrivacyResultCallback implements Response.ErrorListener {
    private AddAccountFlow.AddAccountFlowView listener;

    public PrivacyResultCallback() {
    }

    /**
     * The view given here receives the prompt calls.
     */
    public PrivacyResultCallback(AddAccountFlow.AddAccountFlowView activity) {
        this.listener = activity;
    }

    @Override
    public final void onError(VolleyError error) {
        AddAccountFlow.AddAccountFlowView target = this.listener;
        if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyUpdatedException) {
            target.showPrivacyPrompt(true);
        } else if (error instanceof PostUserDetailForPrivacyPolicyCall.PrivacyNotAcceptedException) {
            target.showPrivacyPrompt(false);
        }
    }
}
