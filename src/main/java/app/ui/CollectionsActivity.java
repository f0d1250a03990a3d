/*
 * Opens the collections screen: it records the collection authority URI as the current location in
 * KioskSettings, then loads CollectionsFragment with that URI and no transition animation, and
 * reapplies a transparent status bar on each resume.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;

import com.evleno.content.home.fragments.CollectionsFragment;

public class CollectionsActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();

        Uri uri = ContentRouter.buildAuthorityUri("collection");
        KioskSettings.getInstance(this).setCurrentUri(uri);

        Navigator navigator = new Navigator(this);
        navigator.animate = false;
        navigator.loadFragment(new CollectionsFragment(), getString(com.evleno.R.string.home_collections), uri.toString(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }
}
