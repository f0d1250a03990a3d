/*
 * Walks the content screens as a user would: home's first channel, a folder in it, then a file's
 * viewer, checking which fragment the viewer shows for each file type. Each step builds the next
 * activity from the intent the last one started, read off its shadow. idleUntil then waits for
 * background loading to lay out views. The PDF test drives the viewer's menu by calling
 * onOptionsItemSelected with fake items and reads the outcomes from the asset provider, the
 * fragment manager and the started intents. The other tests cover a file downloaded while its
 * viewer shows and a folder link whose parent folder has no row.
 */
package com.evleno.content.asset.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.time.Duration;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.fragments.DownloadFileFragment;
import com.evleno.content.asset.fragments.NotSupportedFileTypeFragment;
import com.evleno.content.asset.fragments.PdfDocumentFragment;
import com.evleno.content.channelnodes.fragments.FolderFragment;
import com.evleno.content.slideshow.SlideshowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.ui.AssetActions;
import app.ui.AssetProvider;
import app.ui.DatabaseManager;
import app.ui.DownloadService2;
import app.ui.FileUtils;
import app.ui.NavUtils;
import app.ui.SessionManager;

import app.ui.ContentTestApp;
import app.ui.PhotoFragment;

/** The asset viewer: a file clicked in a folder opens in the viewer its type asks for (at once when it is downloaded on screen), with its like, info, open-with, comments and slideshow. */
@RunWith(RobolectricTestRunner.class)
public class AssetActivityTest {
    @Before
    public void start() throws Exception {
        ContentTestApp.start();
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    private static FolderFragment folder(ChannelActivity activity) {
        // Looked up afresh on each call, since opening a subfolder puts another folder fragment in
        // this container on the back stack.
        return (FolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Clicks the folder's item at this position, shows the viewer it starts and returns the fragment of this type it shows. */
    private static <T> T assertOpens(ChannelActivity channel, int position, Class<T> type) {
        // The position counts laid-out child views of the list, not adapter rows.
        folder(channel).recyclerView.getChildAt(position).performClick();
        // The click only records the start; the viewer is built here from that intent.
        Intent intent = shadowOf(channel).getNextStartedActivity();
        assertEquals(AssetActivity.class.getName(), intent.getComponent().getClassName());
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, intent).setup().get();
        // The viewer picks and adds its fragment after loading, so this waits until one of the
        // expected type appears; the assert names the type if it never does.
        ContentTestApp.idleUntil(() -> ContentTestApp.find(viewer.getSupportFragmentManager(), type) != null);
        assertNotNull(type.getSimpleName(), ContentTestApp.find(viewer.getSupportFragmentManager(), type));
        return ContentTestApp.find(viewer.getSupportFragmentManager(), type);
    }

    private static int rating(String assetId) {
        // Reads asset_rating from the provider's row for this id; try-with-resources closes the
        // cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(AssetProvider.buildAssetUri(assetId), null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow("asset_rating"));
        }
    }

    /** Home's first channel, its folder laid out. */
    private static ChannelActivity firstChannel() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        // More than one child means the channel strip has loaded, and only then is the first one
        // clicked.
        ContentTestApp.idleUntil(() -> strip.getChildCount() > 1);
        strip.getChildAt(0).performClick();
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The channel root holds three items: the Brochures folder at 0 and the photo at 1.
        ContentTestApp.idleUntil(() -> folder(channel).recyclerView.getChildCount() == 3);
        return channel;
    }

    @Test
    public void eachTypeOpensItsViewer() {
        ChannelActivity channel = firstChannel();
        assertOpens(channel, 1, PhotoFragment.class);           // "Pump photo"

        folder(channel).recyclerView.getChildAt(0).performClick();          // the "Brochures" folder
        // The subfolder opens as one back-stack entry; its two items put the PDF at 0 and an
        // unsupported type at 1.
        ContentTestApp.idleUntil(() -> channel.getSupportFragmentManager().getBackStackEntryCount() == 1
                && folder(channel).recyclerView.getChildCount() == 2);
        assertOpens(channel, 1, NotSupportedFileTypeFragment.class);

        // In the PDF's viewer: like it, read its description, open it in another app, open its comments.
        PdfDocumentFragment pdf = assertOpens(channel, 0, PdfDocumentFragment.class);
        // Liking toggles: a rating above 0 goes to 0, and 0 goes to 5. The expected value is taken
        // from the stored rating first, so the test holds whichever one the data starts with.
        int liked = rating("a-pdf") > 0 ? 0 : 5;
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_liked));
        assertEquals(liked, rating("a-pdf"));
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_nav_info));
        ContentTestApp.idleUntil(() -> pdf.getFragmentManager().findFragmentByTag("info") != null);
        // The info dialog carries the asset's description in its arguments under "info".
        assertEquals("Overview of the Acme infusion pump", ((DialogFragment) pdf.getFragmentManager().findFragmentByTag("info")).getArguments().getString("info"));

        Intent view = AssetActions.createViewIntent(pdf.getAsset());
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdfviewer";
        viewer.activityInfo.name = "Viewer";
        viewer.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers one app that resolves the viewer intent, so open-with has a target and starts
        // a chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, viewer);
        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_open_with));
        Intent chooser = shadowOf(pdf.getActivity()).getNextStartedActivity();
        // The chooser wraps the view intent in EXTRA_INTENT; its data must match the intent built
        // above.
        assertEquals(view.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        pdf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_comment));
        // The comments screen is started with the asset's id as asset_id.
        assertEquals("a-pdf", shadowOf(pdf.getActivity()).getNextStartedActivity().getStringExtra("asset_id"));

        // The folder's files as a slideshow, from the PDF on; going back returns where it stopped.
        pdf.getParentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.menu_slideshow_start));
        // The slideshow is built from the intent the parent fragment's menu item started.
        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, shadowOf(pdf.getActivity()).getNextStartedActivity()).setup().get();
        ViewPager slides = slideshow.findViewById(R.id.viewpager);
        // Waits until the adapter has slides before the controls are tested.
        ContentTestApp.idleUntil(() -> slides.getAdapter() != null && slides.getAdapter().getCount() > 0);
        // Playback started by hand hides the controls shortly after.
        View toolbar = slideshow.findViewById(R.id.toolbar);
        // Shown first, so the GONE checked below can only come from the broadcast.
        toolbar.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(slideshow).sendBroadcast(new Intent("com.evleno.broadcast.PLAYBACK_STARTED_MANUALLY"));
        // Advances the main looper's clock by 300 ms so the delayed hide runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, toolbar.getVisibility());
        slideshow.onBackPressed();
        // Back ends with RESULT_OK and current_position 0, the slide it stopped on, which is where
        // it began since it never moved.
        assertEquals(Activity.RESULT_OK, shadowOf(slideshow).getResultCode());
        assertEquals(0, shadowOf(slideshow).getResultIntent().getIntExtra("current_position", -1));
    }

    @Test
    public void aFileDownloadedWhileOnScreenShowsAtOnce() {
        ChannelActivity channel = firstChannel();
        File photo = new File(SessionManager.getSession().getPathManager().getAssetPath(NavUtils.findAsset(channel, "a-img")));
        // Removes the stored photo's files, so the viewer finds it not downloaded and shows the
        // download fragment.
        FileUtils.deleteRecursively(photo.getParentFile(), false);
        DownloadFileFragment download = assertOpens(channel, 1, DownloadFileFragment.class);    // "Pump photo"
        // peekNextStartedService waits for the download fragment's service start without consuming
        // it, so the next line can take it.
        ContentTestApp.idleUntil(() -> shadowOf(channel.getApplication()).peekNextStartedService() != null);
        // Robolectric does not run started services on its own, so the download service is created
        // and run here by hand with that intent.
        Robolectric.buildService(DownloadService2.class, shadowOf(channel.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        // Once the file is in place the viewer's activity swaps in the photo fragment, without the
        // viewer being reopened.
        ContentTestApp.idleUntil(() -> ContentTestApp.find(download.getActivity().getSupportFragmentManager(), PhotoFragment.class) != null);
        assertNotNull(ContentTestApp.find(download.getActivity().getSupportFragmentManager(), PhotoFragment.class));
    }

    @Test
    public void aFolderLinkWithALevelMissingSaysTheFolderIsNotFound() {
        // "Archive" lies in a folder f8 of the Products channel that the structure table doesn't hold.
        ContentValues archive = new ContentValues();
        // The row's parent is f8, which the structure table has no row for, so the path to this
        // folder cannot be walked.
        archive.put("s_id", "f9");
        archive.put("s_uri", "sp://profile/101/f8/f9");
        archive.put("s_parent", "sp://profile/101/f8");
        archive.put("s_type", "collection");
        archive.put("s_name", "Archive");
        archive.put("s_slug", "archive");
        archive.put("s_profile_id", "101");
        // Written straight into the structure table through the app's database helper, beside the
        // stub data already there.
        DatabaseManager.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("structure", null, archive);

        // The link names the folder by its slug, "archive", as set above.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evleno://folder/archive"));
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, link).setup().get();
        // The viewer ends itself instead of showing a folder.
        ContentTestApp.idleUntil(viewer::isFinishing);
        assertTrue(viewer.isFinishing());
        // The toast it leaves is the folder-not-found message.
        assertEquals(viewer.getString(R.string.folder_notfound), ShadowToast.getTextOfLatestToast());
    }
}
