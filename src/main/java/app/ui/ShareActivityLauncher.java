/*
 * A Refreshable whose onDone opens the share screen for the showcase it was built with.
 */
package app.ui;

import android.support.annotation.NonNull;

import com.evleno.share.activities.ShareActivity;
import com.evleno.share.model.Showcase;

public final class ShareActivityLauncher implements Refreshable
{
    private final ShareActivity activity;
    private final Showcase      showcase;



    public ShareActivityLauncher(@NonNull final ShareActivity activity, @NonNull final Showcase showcase) {
        this.activity = activity;
        this.showcase = showcase;
    }

    @Override
    public final void onDone() {
        // Each onDone call starts the share screen again for the same activity and showcase.
        ShareActivity.startShare(this.activity, this.showcase);
    }
}
