package app.ui;

import android.os.Bundle;

import com.evleno.R;

/**
 * Shows GeneralSettingsFragment. It is also where a Salesforce login started from the settings
 * returns (intent data with a "success" extra), which the fragment reads from this intent.
 */
public final class SettingsActivity extends AuthenticatedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_settings);
        setupToolbar();
        setTitle(getString(R.string.menu_settings));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_content, new GeneralSettingsFragment()).commit();
        }
    }
}
