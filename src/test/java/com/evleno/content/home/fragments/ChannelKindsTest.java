/*
 * Drives the home screen of one test user under Robolectric and follows each of the three channels
 * to the screen it starts. openChannel finds a channel by name in the home strip's adapter, clicks
 * its row and returns the intent that click started. The test then builds that activity from the
 * intent and waits for the fragment and player state it should reach. The kiosk test reuses the
 * single-video channel and walks the passcode round trip between AssetActivity and
 * PasscodeActivity. ContentTestApp is started before every test and stopped after it.
 */
package com.evleno.content.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.activities.HomeActivity;
import com.evleno.content.asset.activities.AssetActivity;
import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.fragments.TemplateFragment;
import com.evleno.content.channelnodes.fragments.FolderFragment;
import com.evleno.content.home.adapters.ContentChannelsAdapter;
import com.evleno.model.SPChannel;
import com.evleno.passcode.activities.PasscodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ui.ChannelTemplateActivity;
import app.ui.ContentTestApp;
import app.ui.KioskSettings;
import app.ui.SessionManager;
import app.ui.SlideshowImageFragment;
import app.ui.VideoFragment;

/** Dan's channels: one of a single video opens that video (which kiosk mode can hold on screen), a template channel its template, a normal one its folder (with an audio file). */
@RunWith(RobolectricTestRunner.class)
public class ChannelKindsTest {
    /**
     * Starts the app for the user whose channels the names below are looked up among.
     */
    @Before
    public void start() throws Exception {
        ContentTestApp.start("dan.brown");
    }

    @After
    public void stop() {
        ContentTestApp.stop();
    }

    /** Scrolls the home strip to the channel of this name, clicks it and returns the screen it starts. */
    private static Intent openChannel(HomeActivity home, String name) {
        // The loop visits every adapter item without stopping, so a name listed twice is clicked
        // twice, but getNextStartedActivity hands back only the first intent queued. If no item
        // matches, nothing is clicked, the started intent is null, and assertNotNull fails with
        // the channel name as its message.
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        ContentChannelsAdapter adapter = (ContentChannelsAdapter) strip.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(((SPChannel) adapter.getItem(i)).getName())) {
                // Copies the index because the lambda below may only capture an effectively final
                // local.
                int position = i;
                strip.scrollToPosition(position);
                // A RecyclerView holds view holders only for rows it has laid out, so the test
                // waits after scrolling until the row at this position is bound; without the wait
                // findViewHolderForAdapterPosition can return null.
                ContentTestApp.idleUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
                strip.findViewHolderForAdapterPosition(position).itemView.performClick();
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(name, started);
        return started;
    }

    @Test
    public void eachKindOfChannelOpensWhatItHolds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        // Waits until all three channels are in the strip, since openChannel scans only the items
        // present when it runs.
        ContentTestApp.idleUntil(() -> strip.getAdapter().getItemCount() == 3);

        // A channel holding a single video opens AssetActivity directly, and the channel id "p3"
        // travels in the single-asset extra.
        Intent video = openChannel(home, "Demo");
        assertEquals(AssetActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("p3", video.getStringExtra("channel_id_for_single_asset"));
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, video).setup().get();
        // The player fragment appears after setup, so the test waits for it before reading its
        // asset.
        ContentTestApp.idleUntil(() -> ContentTestApp.find(viewer.getSupportFragmentManager(), VideoFragment.class) != null);
        VideoFragment player = ContentTestApp.find(viewer.getSupportFragmentManager(), VideoFragment.class);
        assertNotNull(player);
        // The expected path is the asset's local file path from the session's PathManager; the
        // wait ends once the shadow VideoView has been given that same path.
        String path = SessionManager.getInstance().getPathManager().getAssetPath(player.getAsset());
        ContentTestApp.idleUntil(() -> path.equals(shadowOf(((app.ui.VideoPlayerView) player.getView()).videoView).getVideoPath()));
        assertEquals(path, shadowOf(((app.ui.VideoPlayerView) player.getView()).videoView).getVideoPath());

        // A template channel starts ChannelTemplateActivity, which must hold a TemplateFragment
        // and load a page into its WebView; only the ending "index.html" of the last loaded URL is
        // checked.
        Intent template = openChannel(home, "Launch kit");
        assertEquals(ChannelTemplateActivity.class.getName(), template.getComponent().getClassName());
        ChannelTemplateActivity kit = Robolectric.buildActivity(ChannelTemplateActivity.class, template).setup().get();
        ContentTestApp.idleUntil(() -> ContentTestApp.find(kit.getSupportFragmentManager(), TemplateFragment.class) != null
                && shadowOf((WebView) kit.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        assertNotNull(ContentTestApp.find(kit.getSupportFragmentManager(), TemplateFragment.class));
        String page = shadowOf((WebView) kit.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("index.html"));

        // A normal channel opens ChannelActivity at its folder; the wait ends when the folder list
        // has laid out two rows, so the first row clicked next exists.
        ChannelActivity training = Robolectric.buildActivity(ChannelActivity.class, openChannel(home, "Training")).setup().get();
        ContentTestApp.idleUntil(() -> ContentTestApp.find(training.getSupportFragmentManager(), FolderFragment.class) != null
                && ContentTestApp.find(training.getSupportFragmentManager(), FolderFragment.class).recyclerView.getChildCount() == 2);
        ContentTestApp.find(training.getSupportFragmentManager(), FolderFragment.class).recyclerView.getChildAt(0).performClick();                     // "Welcome message"
        // The click queues an AssetActivity intent whose "asset" parcelable extra gives the file
        // whose path is registered below.
        Intent audio = shadowOf(training).getNextStartedActivity();
        // The device's player knows the file: a second of sound.
        String sound = SessionManager.getInstance().getPathManager().getAssetPath((Asset) audio.getParcelableExtra("asset"));
        // ShadowMediaPlayer describes only data sources registered with it, so this comes before
        // the AssetActivity that plays the file is built; MediaInfo takes the duration in
        // milliseconds and then a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AssetActivity listener = Robolectric.buildActivity(AssetActivity.class, audio).setup().get();
        // The audio shows in a SlideshowImageFragment whose view is an AudioPlayerView; the wait
        // ends once its player reports playing.
        ContentTestApp.idleUntil(() -> ContentTestApp.find(listener.getSupportFragmentManager(), SlideshowImageFragment.class) != null
                && ((app.ui.AudioPlayerView) ContentTestApp.find(listener.getSupportFragmentManager(), SlideshowImageFragment.class).getView()).audioPlayer.isPlaying());
        assertTrue(((app.ui.AudioPlayerView) ContentTestApp.find(listener.getSupportFragmentManager(), SlideshowImageFragment.class).getView()).audioPlayer.isPlaying());
    }

    @Test
    public void theSingleVideoRunsInKioskModeUntilThePasscodeIsEntered() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView strip = home.findViewById(R.id.recyclerview_channels);
        ContentTestApp.idleUntil(() -> strip.getAdapter().getItemCount() == 3);
        // Kiosk mode is started from the options menu of the single-video viewer.
        AssetActivity viewer = Robolectric.buildActivity(AssetActivity.class, openChannel(home, "Demo")).setup().get();
        KioskSettings kiosk = KioskSettings.getInstance(viewer);
        // A passcode is set first, because ending kiosk mode asks for it.
        kiosk.setPasscode("1234", false);
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_start_kiosk));
        // Starting kiosk mode records the channel id "p3", the same id openChannel found in the
        // intent extra.
        assertEquals("p3", kiosk.kioskChannelId);

        // Ending asks for the passcode only, and the right one ends kiosk mode.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.menu_end_kiosk));
        // Ending kiosk mode starts PasscodeActivity for a result, and the passcode screen is built
        // from that intent so its result can be routed back to the viewer.
        ShadowActivity.IntentForResult ask = shadowOf(viewer).getNextStartedActivityForResult();
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class, ask.intent).setup().get();
        passcode.onPasscodeEntered("1234");
        // The right passcode finishes the passcode screen. Activities built separately do not pass
        // results to each other here, so its result code is handed to the viewer by hand.
        assertTrue(passcode.isFinishing());
        shadowOf(viewer).receiveResult(ask.intent, shadowOf(passcode).getResultCode(), null);
        // Once that result arrives, the kiosk channel id is cleared to an empty string.
        assertEquals("", kiosk.kioskChannelId);
    }
}
