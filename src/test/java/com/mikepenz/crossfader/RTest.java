package com.mikepenz.crossfader;

import static org.junit.Assert.assertTrue;

import com.evleno.model.FeatureFlags;

import org.junit.Test;

import app.ui.PrivacyAcceptedResult;
import app.ui.PrivacyNotAcceptedResult;
import app.ui.PrivacyUpdatedResult;

public class RTest {

    @Test
    public void consentIsCheckedAgainstThePolicyDateOnlyWhenTheOrganisationAsksForIt() {
        FeatureFlags flags = new FeatureFlags();
        assertTrue(new R(flags, -1, 100).ˋ() instanceof PrivacyNotAcceptedResult);
        assertTrue(new R(flags, 50, 100).ˋ() instanceof PrivacyUpdatedResult);
        assertTrue(new R(flags, 150, 100).ˋ() instanceof PrivacyAcceptedResult);

        flags.gdprConsentEnabled = false;
        assertTrue(new R(flags, -1, 100).ˋ() instanceof PrivacyAcceptedResult);
    }
}
