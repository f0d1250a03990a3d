/*
 * Opens a screen for one collection passed as the "collection" intent extra, and finishes at once
 * if none is present. It titles the toolbar with the collection's display name and records the
 * collection's routed URI as the current one in the kiosk settings. It then hands the collection
 * to a CollectionFragment, loaded through a Navigator without animation and keyed by that URI
 * string.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evleno.content.collections.fragments.CollectionFragment;
import com.evleno.content.collections.model.Collection;

public class CollectionActivity extends ToolbarActivity {
    /**
     * Read from the "coming_from" extra before the null check, so it is set even when the activity
     * finishes at once; may be null.
     */
    public String comingFrom;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Collection collection = (Collection) intent.getParcelableExtra("collection");
        comingFrom = intent.getStringExtra("coming_from");
        if (collection == null) {
            finish();
            return;
        }
        setupToolbar();
        String title = collection.displayName;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        Uri buildCollectionUri = ContentRouter.buildCollectionUri(collection.id);
        // The URI is built once and used both as the kiosk's current location and as the
        // fragment's key below.
        KioskSettings.getInstance(this).setCurrentUri(buildCollectionUri);
        Bundle bundle2 = new Bundle();
        bundle2.putParcelable("collection", collection);
        Fragment collectionFragment = new CollectionFragment();
        collectionFragment.setArguments(bundle2);
        Navigator navigator = new Navigator(this);
        navigator.animate = false;
        navigator.loadFragment(collectionFragment, collection.displayName, buildCollectionUri.toString(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTransparentStatusBar();
    }
}
