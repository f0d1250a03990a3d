// Stand-in for Segment's Mixpanel integration (not served): a factory that makes no device-mode integration, so events go to Segment only.
package com.segment.analytics.android.integrations.mixpanel;

import com.segment.analytics.Analytics;
import com.segment.analytics.ValueMap;
import com.segment.analytics.integrations.Integration;

public final class MixpanelIntegration {
    public static final Integration.Factory FACTORY = new Integration.Factory() {
        @Override
        public Integration<?> create(ValueMap settings, Analytics analytics) {
            return null;
        }

        @Override
        public String key() {
            return "Mixpanel";
        }
    };

    private MixpanelIntegration() {
    }
}
