package com.evleno.activities;

import android.app.Dialog;
import android.os.Bundle;

import com.evleno.enums.SPMenuItem;

import app.ui.ContentRouter;
import app.ui.AbstractHomeActivity;
import app.ui.UpdateActivity;

/**
 * The home screen. A fresh start opens the screen that the intent's data names (the content
 * otherwise) and any asset named in the launch intent; the menu's update entry starts a content
 * update.
 */
public final class HomeActivity extends AbstractHomeActivity {
    /**
     * The content's "update content?" dialog while it is shown (set by ContentFragment).
     */
    public Dialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && !isFinishing()) {
            if (!navigateToMenuItem(ContentRouter.matchUri(getIntent().getData()))) {
                navigateToMenuItem(SPMenuItem.Content.navigationType);
            }
            openAssetFromIntent(getIntent());
        }
    }

    @Override
    public void onSlideRequested() {
        UpdateActivity.start(this);
    }
}
