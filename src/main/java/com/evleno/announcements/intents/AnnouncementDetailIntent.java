/*
 * Intent that opens AnnouncementDetailActivity for one announcement id. It carries either a
 * collection name as the title extra, or an asset id to open with a null title. The third
 * constructor copies an existing Intent.
 */
package com.evleno.announcements.intents;

import android.content.Context;
import android.content.Intent;

import app.ui.AnnouncementDetailActivity;

public class AnnouncementDetailIntent extends Intent {

    public AnnouncementDetailIntent(Context context, String announcementId, CharSequence collectionName) {
        super(context, AnnouncementDetailActivity.class);
        putExtra("ANNOUNCEMENT_ID", announcementId);
        putExtra("title", collectionName);
    }

    public AnnouncementDetailIntent(Context context, String announcementId, String assetIdToOpen) {
        super(context, AnnouncementDetailActivity.class);
        putExtra("ANNOUNCEMENT_ID", announcementId);
        putExtra("ASSET_ID", assetIdToOpen);
        putExtra("title", (CharSequence)null);
    }

    public AnnouncementDetailIntent(Intent o) {
        super(o);
    }
}
