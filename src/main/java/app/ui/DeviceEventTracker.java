package app.ui;

import android.os.Bundle;

import com.evernote.android.job.JobRequest;
import com.evleno.session.BasicUserData;
import com.evleno.tracker.deviceevents.DeviceEvent;

/**
 * Records the usage events that the organisation tracks: asset page views, slideshows, prints and
 * content updates. A view stays open (stashed) until the next view starts or it is unstashed; each
 * finished event is stored by a DeviceEventJob, and flush has the stored events uploaded.
 */
public final class DeviceEventTracker {
    private static final DeviceEventTracker instance = new DeviceEventTracker();

    private DeviceEvent stashed;

    public static DeviceEventTracker getInstance() {
        return instance;
    }

    public synchronized void trackPageView(String assetId, String parentTitle, int page) {
        DeviceEvent event = new DeviceEvent("asset", "view");
        event.setObjectId(assetId);
        event.setExtra(parentTitle);
        event.setPage(page);
        stash(event);
    }

    public synchronized void trackCollectionPageView(String assetId, String collectionId, String collectionItemId, int page) {
        DeviceEvent event = new DeviceEvent("asset", "view");
        event.setObjectId(assetId);
        event.setCollectionId(collectionId);
        event.setCollectionItemId(collectionItemId);
        event.setPage(page);
        stash(event);
    }

    public synchronized void trackChannel(String channelId) {
        DeviceEvent event = new DeviceEvent("channel", "slideshow");
        event.setChannelId(channelId);
        stash(event);
    }

    public synchronized void endSlideshow() {
        unstash();
    }

    public synchronized void onAssetPrinted(String assetId, boolean personal) {
        DeviceEvent event = new DeviceEvent("asset", "print");
        event.setObjectId(assetId);
        event.setExtra(personal ? "personal" : null);
        store(event, false);
    }

    public synchronized void trackUpdate() {
        store(new DeviceEvent("update", "finished"), false);
    }

    public synchronized void trackSkip() {
        store(new DeviceEvent("update", "skipped"), false);
    }

    /**
     * Ends the open view, if any, and stores it.
     */
    public synchronized void unstash() {
        if (stashed != null) {
            DeviceEvent event = stashed;
            stashed = null;
            store(event, false);
        }
    }

    /**
     * Ends the open view and has every stored event uploaded.
     */
    public synchronized void flush() {
        DeviceEvent event = stashed;
        stashed = null;
        store(event, true);
    }

    /**
     * Drops the open view without storing it.
     */
    public synchronized void clear() {
        stashed = null;
    }

    private void stash(DeviceEvent event) {
        unstash();
        stashed = event;
    }

    /**
     * Stores an untracked or missing event as nothing; syncAfterwards still starts the upload.
     */
    private void store(DeviceEvent event, boolean syncAfterwards) {
        SessionManager session = SessionManager.getInstance();
        if (!session.isLoggedIn()) {
            return;
        }
        Organisation organisation = session.getOrganisation();
        if (event != null && (organisation == null
                || !organisation.trackedEvents.contains(DeviceEvent.getUniqueString(event.getContext(), event.getAction())))) {
            event = null;
        }
        if (event == null && !syncAfterwards) {
            return;
        }
        if (event != null) {
            event.setTimestampEnd(System.currentTimeMillis());
        }
        Bundle extras = new Bundle();
        extras.putParcelable(DeviceEventJob.getUserDataKey(), BasicUserData.fromSession(session));
        extras.putParcelable(DeviceEventJob.getDeviceEventKey(), event);
        extras.putBoolean(DeviceEventJob.getSyncAfterwardsKey(), syncAfterwards);
        JobRequest request = DeviceEventJob.createRequest(AppJobCreator.getInsertDeviceEventTag()).setTransientExtras(extras).build();
        request.schedule();
    }
}
