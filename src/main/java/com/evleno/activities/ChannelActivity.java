package com.evleno.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evleno.R;
import com.evleno.model.SPChannel;

import app.ui.AppHelper;
import app.ui.AuthenticatedActivity;
import app.ui.ContentRouter;
import app.ui.KioskSettings;
import app.ui.Navigator;

/**
 * Shows one channel (the "channel" extra): its top folder in R.id.fragment_content.
 */
public class ChannelActivity extends AuthenticatedActivity {
    private boolean kioskMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(getContentLayoutId());
        setupToolbar();
        kioskMode = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);

        SPChannel channel = getIntent().getParcelableExtra("channel");
        if (channel == null) {
            finish();
            return;
        }
        showChannel(channel, ftueEnabled);
    }

    /** The screen's layout; it holds the toolbar, R.id.fragment_content and R.id.empty_view. */
    protected int getContentLayoutId() {
        return R.layout.activity_toolbar;
    }

    protected void showChannel(SPChannel channel, boolean isFtueEnabled) {
        setTitle(channel.getName());
        Uri uri = ContentRouter.buildProfileUri(channel.getId());
        KioskSettings.getInstance(this).setCurrentUri(uri);
        // After a restore the folder fragment is already there.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_content) == null) {
            Navigator navigator = new Navigator(this);
            navigator.animate = false;
            navigator.loadFragment(AppHelper.createFolderFragment(uri, channel.isPersonal()), channel.getName(), uri.toString(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kiosk mode may have started or ended in a screen opened from here.
        boolean inKioskMode = !TextUtils.isEmpty(KioskSettings.getInstance(this).kioskChannelId);
        if (inKioskMode != kioskMode) {
            kioskMode = inKioskMode;
            onKioskModeChanged(inKioskMode);
        }
    }

    /** The menu offers other items in kiosk mode, so it is built again. */
    public void onKioskModeChanged(boolean inKioskMode) {
        supportInvalidateOptionsMenu();
    }
}
