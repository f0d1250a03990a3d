package app.ui;

import com.evleno.model.FeatureFlags;

/**
 * Decides the user's privacy consent from the consent time and the policy's last update, both -1
 * when unknown.
 */
public final class PrivacyConsentEvaluator {
    private final FeatureFlags featureFlags;
    private final long consentGivenAt;
    private final long policyUpdatedAt;

    public PrivacyConsentEvaluator(FeatureFlags featureFlags, long consentGivenAt, long policyUpdatedAt) {
        this.featureFlags = featureFlags;
        this.consentGivenAt = consentGivenAt;
        this.policyUpdatedAt = policyUpdatedAt;
    }

    /**
     * Accepted when the organisation asks for no consent or the consent is newer than the policy;
     * not accepted without a consent; updated when the policy changed after the consent.
     */
    public CallResult evaluate() {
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
