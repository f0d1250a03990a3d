package com.mikepenz.crossfader;

import com.evleno.model.FeatureFlags;

import app.ui.CallResult;
import app.ui.PrivacyAcceptedResult;
import app.ui.PrivacyNotAcceptedResult;
import app.ui.PrivacyUpdatedResult;

/**
 * Decides the user's privacy consent (an app class filed under a library's name) from the consent
 * time and the policy's last update, both -1 when unknown.
 */
public final class R {
    private final FeatureFlags featureFlags;
    private final long consentGivenAt;
    private final long policyUpdatedAt;

    public R(FeatureFlags featureFlags, long consentGivenAt, long policyUpdatedAt) {
        this.featureFlags = featureFlags;
        this.consentGivenAt = consentGivenAt;
        this.policyUpdatedAt = policyUpdatedAt;
    }

    /**
     * Accepted when the organisation asks for no consent or the consent is newer than the policy;
     * not accepted without a consent; updated when the policy changed after the consent.
     */
    public CallResult ˋ() {
        if (featureFlags == null || !featureFlags.gdprConsentEnabled) {
            return new PrivacyAcceptedResult();
        }
        if (consentGivenAt < 0) {
            return new PrivacyNotAcceptedResult();
        }
        if (policyUpdatedAt > consentGivenAt) {
            return new PrivacyUpdatedResult();
        }
        return new PrivacyAcceptedResult();
    }
}
