/*
 * Walks from the home screen's channel strip into a channel and checks how rows mark a file that
 * is not on the device. It then opens a subfolder, toggles its layout and runs the selection
 * actions. Each step calls the fragment's own callbacks with fake menu items, then reads the
 * started intents or the latest dialog that Robolectric recorded. The folder helper reads
 * fragment_content again on each call, because opening a subfolder replaces the fragment there and
 * pushes a back stack entry.
 */
package com.evleno.content.channelnodes.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.collections.activities.AddToCollectionActivity;
import com.evleno.share.activities.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.ui.ContentTestApp;
import app.ui.NavUtils;
import app.ui.SessionManager;

/** Channels and folders: open a channel from home, browse a folder, switch list/grid, act on a selection (download, share, add to collection). */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    private static FolderFragment folder(ChannelActivity activity) {
        return (FolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void channelOpensItsFoldersAndSelectionsGoToShareAndCollections() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        ContentTestApp.idleUntil(() -> strip.getChildCount() > 1);
        strip.getChildAt(0).performClick();
        // Under Robolectric the click only records the intent; it is checked here and used to
        // build the channel below.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());

        // "Pump photo" is not on the device (as downloading on demand leaves it): in the list its row shows the cloud.
        assertTrue(new File(SessionManager.getSession().getPathManager().getExistingAssetPath(
                NavUtils.findAsset(RuntimeEnvironment.getApplication(), "a-img"))).delete());
        // The file is deleted before the channel is built, so the rows are first bound with it
        // already gone; the assertTrue above fails the test if there was no file to delete.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, open).setup().get();
        ContentTestApp.idleUntil(() -> folder(channel).recyclerView.getChildCount() == 3);
        View photo = folder(channel).recyclerView.getChildAt(1);
        assertEquals("Pump photo", ((TextView) photo.findViewById(R.id.textview_collection_name)).getText().toString());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.imageview_cloud).getVisibility());
        // The folder row at position 0 has no file to fetch, so its cloud mark is hidden.
        assertEquals(View.GONE, folder(channel).recyclerView.getChildAt(0).findViewById(R.id.imageview_cloud).getVisibility());
        folder(channel).recyclerView.getChildAt(0).performClick();          // the "Brochures" folder
        // The back stack entry shows the subfolder was pushed, and two rows show its contents are
        // bound; both must hold.
        ContentTestApp.idleUntil(() -> channel.getSupportFragmentManager().getBackStackEntryCount() == 1
                && folder(channel).recyclerView.getChildCount() == 2);
        // Kept in a local, since folder(channel) now returns this subfolder fragment.
        FolderFragment brochures = folder(channel);

        // Recorded before the toggle, so the check holds whichever layout the folder starts in.
        boolean grid = brochures.recyclerView.getLayoutManager() instanceof GridLayoutManager;
        brochures.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav_view));
        assertTrue(grid != brochures.recyclerView.getLayoutManager() instanceof GridLayoutManager);

        brochures.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));
        // Selection actions go through the action mode that the select menu item started.
        brochures.onActionItemClicked(brochures.actionModeHelper.actionMode, new RoboMenuItem(R.id.menu_actionmode_select_all));
        assertEquals(2, brochures.getSelectedNodes().size());
        // Both files were downloaded by the update: the download offers nothing more.
        brochures.onActionItemClicked(brochures.actionModeHelper.actionMode, new RoboMenuItem(R.id.menu_actionmode_download));
        // The expected text is the resource string with its {count} placeholder filled in, here 2
        // for both files; trim drops whitespace around the dialog text.
        assertEquals(channel.getString(R.string.collection_download_several_already_downloaded).replace("{count}", "2"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().trim());
        brochures.onActionItemClicked(brochures.actionModeHelper.actionMode, new RoboMenuItem(R.id.menu_actionmode_share));
        // Each action records one started intent and getNextStartedActivity takes them in order,
        // so share is read before add-to-collection.
        assertEquals(ShareActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
        brochures.onActionItemClicked(brochures.actionModeHelper.actionMode, new RoboMenuItem(R.id.menu_add_to_collection));
        assertEquals(AddToCollectionActivity.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
    }
}
