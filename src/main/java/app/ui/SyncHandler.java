/*
 * Handles the debounced UPDATE messages posted by PersonalContentControl.beginUpdate on the main
 * looper.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * {@link Handler} class for delaying and combining sync requests.
 */
final class SyncHandler extends Handler {
    
    private PersonalContentControl outer;

    SyncHandler(final PersonalContentControl outer, final Looper mainLooper) {
        super(mainLooper);
        this.outer = outer;
    }

    public static final int UPDATE = 1;

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case UPDATE:
                // A full sync is scheduled when canSyncNow allows it, and "save_to_file"
                // otherwise; pending uploads are scheduled in both cases.
                SyncPersonalContentJob.schedule(outer.canSyncNow() ? "sync" : "save_to_file", false);
                outer.uploadController.schedulePendingUploads();
                break;
            // Any message code other than UPDATE is ignored.
            default:
                break;
        }
    }

}
