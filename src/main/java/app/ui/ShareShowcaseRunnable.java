/*
 * Runnable that calls AbstractShareShowcaseActivity.sendShowcaseFor on the stored activity when
 * run, so the call can be posted or scheduled.
 */
package app.ui;

import com.evleno.share.activities.AbstractShareShowcaseActivity;

public final class ShareShowcaseRunnable implements Runnable {
    private final AbstractShareShowcaseActivity activity;

    public ShareShowcaseRunnable(AbstractShareShowcaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AbstractShareShowcaseActivity.sendShowcaseFor(activity);
    }
}
