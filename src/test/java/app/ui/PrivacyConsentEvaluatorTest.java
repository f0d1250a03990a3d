/*
 * Checks PrivacyConsentEvaluator's three outcomes against a policy value of 100: -1 gives not
 * accepted, 50 (earlier) gives updated and 150 (later) gives accepted, while switching
 * gdprConsentEnabled off makes even -1 accepted.
 */
package app.ui;

import static org.junit.Assert.assertTrue;

import com.evleno.model.FeatureFlags;

import org.junit.Test;

public class PrivacyConsentEvaluatorTest {

    @Test
    public void consentIsCheckedAgainstThePolicyDateOnlyWhenTheOrganisationAsksForIt() {
        FeatureFlags flags = new FeatureFlags();
        assertTrue(new PrivacyConsentEvaluator(flags, -1, 100).evaluate() instanceof PrivacyNotAcceptedResult);
        assertTrue(new PrivacyConsentEvaluator(flags, 50, 100).evaluate() instanceof PrivacyUpdatedResult);
        assertTrue(new PrivacyConsentEvaluator(flags, 150, 100).evaluate() instanceof PrivacyAcceptedResult);

        // A default FeatureFlags must have this switched on, since the three checks above depend
        // on it.
        flags.gdprConsentEnabled = false;
        assertTrue(new PrivacyConsentEvaluator(flags, -1, 100).evaluate() instanceof PrivacyAcceptedResult);
    }
}
