package app.ui;

import android.content.Context;

import com.evleno.session.BasicUserData;
import com.evleno.tracker.deviceevents.DeviceEvent;

import java.util.List;

/**
 * Local store of a user's device events until they are uploaded.
 */
public interface UploadStore {
    void insertEvent(Context context, DeviceEvent event, BasicUserData data);

    /** Finished events, oldest first. */
    List<DeviceEvent> getPendingEvents(Context context, BasicUserData data);

    void deleteEvents(Context context, BasicUserData data, List<String> internalEventIds);
}
