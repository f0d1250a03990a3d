/*
 * Channel screen that shows a channel's template asset in a fragment, or an empty view when the
 * channel has no template asset id. On first creation the channel comes from the launching intent.
 * An optional template config is read from a file named in the extras. The channel must be set
 * before super.onCreate because the layout choice depends on it. showChannel then fills the
 * content area, and resume, back and kiosk-mode handling hide the toolbar controls and ignore back
 * presses while a kiosk channel id is stored in KioskSettings.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.segment.analytics.Properties;
import com.evleno.R;
import com.evleno.activities.ChannelActivity;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.asset.model.AssetContext;
import com.evleno.model.SPChannel;

public class ChannelTemplateActivity extends ChannelActivity {

    private SPChannel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read only on first creation; on recreation this method does not set
        // channel, so it stays null in this new instance.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("channel")) {
                IllegalArgumentException e = new IllegalArgumentException("Intent does not contain a channel");
                // An IllegalStateException from Crashlytics is caught and sent to the app logger
                // instead, so the missing-channel case is always reported somewhere.
                try {
                    Crashlytics.logException(e);
                }
                catch (IllegalStateException e2) {
                    Logger.error("SPC", e2.getMessage(), e2);
                }
                // finish() only schedules the close, so super.onCreate below still runs, with
                // channel null.
                finish();
            }
            else {
                channel = intent.getParcelableExtra("channel");
                if (intent.getExtras().containsKey("channel_config")) {
                    // The extra holds a file name, not the config itself; the file's contents
                    // become templateConfigJson and the file is deleted once read.
                    String filename = intent.getExtras().getString("channel_config");
                    String config = FileUtils.readFile(filename);
                    channel.templateConfigJson = config;
                    FileUtils.deleteFile(filename);
                }
            }
        }
        // getContentLayoutId() depends on channel, so channel is assigned before super.onCreate runs.
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.fragment_content);
        if (channel != null) {
            // A color that fails to parse is logged, and the content view keeps its existing
            // background.
            try {
                view.setBackgroundColor(ColorParser.parseColor(channel.templateConfigColor));
            }
            catch (IllegalArgumentException e) {
                Logger.error("TemplateActivity", "Unable to parse color " + channel.templateConfigColor, e);
            }
        }
    }

    @Override
    protected final void showChannel(SPChannel channel, boolean isFtueEnabled) {
        this.channel = channel;
        super.setTitle(channel.getName());
        // Stores this channel's profile URI as the current one in the kiosk settings before the
        // content is built.
        KioskSettings.getInstance(this).setCurrentUri(ContentRouter.buildProfileUri(channel.getId()));
        SpAnalytics.screen(new Properties(1).putValue("type", "advanced"));
        boolean isEmpty = this.channel == null || TextHelper.isEmpty(channel.templateConfigAssetId);
        if (isEmpty) {
            setEmptyViewVisible(true);
        }
        else {
            setEmptyViewVisible(false);
            Intent intent = getIntent();
            AssetContext context = intent.getParcelableExtra("asset_context");
            AssetContainer container = intent.getParcelableExtra("asset_container");
            // The fragment is built from templateConfigAsset, with the asset context and container
            // taken from the same launching intent's extras.
            Fragment fragment = AppHelper.createAssetFragment(channel.templateConfigAsset, context, container);
            // The fragment's existing arguments are copied into a new Bundle, extended with the
            // background color and channel id, then set back on the fragment.
            Bundle arguments = new Bundle(fragment.getArguments());
            arguments.putString("background_color", channel.templateConfigColor);
            arguments.putString("channel_id", channel.getId());
            fragment.setArguments(arguments);
            // replace removes whatever fragment is already in fragment_content, so a later
            // showChannel call swaps the template fragment rather than stacking another.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment, "template_fragment_tag").commit();
        }
    }

    @Override
    protected final int getContentLayoutId() {
        // Same test as in getUiFlags and showChannel: a non-empty template asset id selects the
        // toolbar layout, otherwise the parent's layout is used.
        if (channel != null && !TextHelper.isEmpty(channel.templateConfigAssetId)) {
            return R.layout.activity_toolbar;
        }
        else {
            return super.getContentLayoutId();
        }
    }

    /**
     * Shows one of empty_view and fragment_content and hides the other; a missing view is skipped,
     * and visibility is set only when it differs.
     */
    private void setEmptyViewVisible(boolean visible) {
        View view = findViewById(R.id.empty_view);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        view = findViewById(R.id.fragment_content);
        visibility = visible ? View.GONE : View.VISIBLE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public final int getUiFlags() {
        if (channel == null || TextHelper.isEmpty(channel.templateConfigAssetId)) {
            return 0;
        }
        else {
            return 3;
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // overridden to do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupToolbar();
        // postOnAnimation runs the PostLayoutRunnable on the next animation frame, after
        // setupToolbar has prepared the toolbar.
        toolbar.postOnAnimation(new PostLayoutRunnable(this));
        // Any non-empty kiosk channel id counts as locked, and both toolbar options are then
        // turned off.
        boolean locked = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);
        initToolbar(!locked, !locked);
    }

    @Override
    public void onBackPressed() {
        boolean locked = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);
        // While locked, back presses are ignored.
        if (!locked) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onKioskModeChanged(boolean inKioskMode) {
        super.onKioskModeChanged(inKioskMode);
        // Same toolbar rule as onResume, but driven by the mode flag passed in rather than by the
        // stored kiosk channel id.
        initToolbar(!inKioskMode, !inKioskMode);
    }

    @Override
    public final boolean usesSwipeReveal() {
        return ftueEnabled;
    }
}
