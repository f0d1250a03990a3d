/*
 * Reacts to the download-all settings switch by setting the sync strategy on the fragment's
 * announcement settings store and recording the new value as an analytics event.
 */
package app.ui;

import android.preference.Preference;

import com.segment.analytics.Properties;
import com.evleno.sync.updater.SyncStrategy;

final class DownloadAllChangeListener implements Preference.OnPreferenceChangeListener {

    private final GeneralSettingsFragment fragment;


    public DownloadAllChangeListener(final GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Read through the SettingsFragment type; announcementCall is only filled in that class's
        // onCreate, so this must run after the fragment has been created.
        final SettingsFragment fragment = this.fragment;

        // Values that are not Boolean change nothing and send no event, yet they are still
        // accepted below.
        if (newValue instanceof Boolean) {
            boolean downloadAll = (Boolean) newValue;
            fragment.announcementCall.getSyncStrategySettings().setSyncStrategy(downloadAll ? SyncStrategy.downloadAll : SyncStrategy.downloadOnDemand);

            final Properties props = new Properties(1);
            props.put("Always Download All Files", downloadAll);
            SpAnalytics.track("Always download all files", props);
        }

        // Returning true lets the preference store the new value.
        return true;
    }
}
