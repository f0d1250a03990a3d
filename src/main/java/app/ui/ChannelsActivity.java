/*
 * Activity that shows the channels overview: it records the channelsOverview URI as the kiosk's
 * current URI, then loads the channels fragment without animation.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evleno.R;
import com.evleno.content.home.fragments.ChannelsFragment;

public class ChannelsActivity extends ToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupToolbar();

        Uri pageUri = ContentRouter.buildAuthorityUri("channelsOverview");
        KioskSettings.getInstance(this).setCurrentUri(pageUri);

		Navigator navigator = new Navigator(this);
		navigator.animate = false;
		navigator.loadFragment(new ChannelsFragment(), getString(R.string.home_channels), pageUri.toString(), false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, not just once in onCreate.
		setTransparentStatusBar();
	}
}
