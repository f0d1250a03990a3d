/*
 * Checks the home screen against the app's local data: two channels with "Products" first, and one
 * collection. Moving a channel in the strip's adapter and dispatching the change saves a new
 * order. The test reads that order back from ProfileProvider and then sees it again on the
 * all-channels screen.
 */
package com.evleno.content.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.activities.HomeActivity;
import com.evleno.content.home.adapters.ContentChannelsAdapter;
import com.evleno.model.SPChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.ChannelsActivity;
import app.ui.ContentTestApp;
import app.ui.ProfileProvider;

/** Home: the channel strip and collections row from the local database, reordering, all channels. */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    @Test
    public void homeShowsChannelsAndCollectionsAndSavesTheChannelOrder() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The channel count shows "2" once the strip has loaded, so the adapter is read only after
        // that.
        ContentTestApp.idleUntil(() -> "2".contentEquals(((TextView) home.findViewById(R.id.textview_channels_count)).getText()));
        RecyclerView channels = home.findViewById(R.id.recyclerview_channels);
        ContentChannelsAdapter adapter = (ContentChannelsAdapter) channels.getAdapter();
        assertEquals("Products", ((SPChannel) adapter.getItem(0)).getName());
        assertEquals("1", ((TextView) home.findViewById(R.id.textview_collections_count)).getText().toString());

        // Swaps the first two channels. dispatchChanges passes the move on for saving, and the
        // wait ends when the first stored row is "Training".
        adapter.onItemMove(0, 1);
        adapter.dispatchChanges();
        ContentTestApp.idleUntil(() -> "Training".equals(firstChannel()));

        home.findViewById(R.id.textview_channels_view_all).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelsActivity.class.getName(), all.getComponent().getClassName());
        // The all-channels grid is built in a new activity, so "Training" in first place shows
        // that the new order outlives the home strip's adapter.
        ChannelsActivity channelsScreen = Robolectric.buildActivity(ChannelsActivity.class, all).setup().get();
        RecyclerView grid = channelsScreen.findViewById(R.id.recyclerview);
        ContentTestApp.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("Training", ((SPChannel) ((ContentChannelsAdapter) grid.getAdapter()).getItem(0)).getName());
    }

    /**
     * Queries every row of ProfileProvider.ALL_URI in the provider's default order and returns the
     * "profile_name" of the first row; try-with-resources closes the cursor.
     */
    private static String firstChannel() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ProfileProvider.ALL_URI, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow("profile_name"));
        }
    }
}
