/*
 * Shows one announcement by placing a detail fragment in the toolbar activity's content container,
 * with the announcement id and optional asset id read from the launching intent.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evleno.announcements.fragments.AnnouncementDetailFragment;
import com.evleno.announcements.intents.AnnouncementDetailIntent;

public class AnnouncementDetailActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have begun finishing the activity, and then nothing is set
        // up.
        if (isFinishing()) {
            return;
        }

        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            Intent intent = new AnnouncementDetailIntent(getIntent());
            String an_evleno_id = intent.getStringExtra("ANNOUNCEMENT_ID");
            String asset_id = intent.getStringExtra("ASSET_ID");
            AnnouncementDetailFragment fragment = null;
            // An empty asset id counts as missing and uses the single-argument factory.
            if (asset_id != null && !asset_id.isEmpty()) {
                fragment = AnnouncementDetailFragment.newInstance(an_evleno_id, asset_id);
            } else {
                fragment = AnnouncementDetailFragment.newInstance(an_evleno_id);
            }
            getSupportFragmentManager().beginTransaction().replace(com.evleno.R.id.fragment_content, fragment).commit();
        }

    }
}
