package app.ui;

import com.evleno.personalcontent.model.structure.MyChannel;

/**
 * How a fetched personal channel relates to this device's copy: NEW can replace the local copy;
 * MISSING means none was fetched; UNSUPPORTED has a schema newer than this app reads; LOCAL_CHANGES
 * means local edits were made after the fetched copy's date.
 */
public final class ChannelState {
    public static final int NEW = 1;
    public static final int MISSING = 2;
    public static final int UNSUPPORTED = 3;
    public static final int LOCAL_CHANGES = 4;

    /** The newest personal content schema this app reads. */
    static final int SUPPORTED_SCHEMA = 2;

    public static int of(MyChannel fetched) {
        if (fetched == null) {
            return MISSING;
        }
        if (fetched.schemaVersion > SUPPORTED_SCHEMA) {
            return UNSUPPORTED;
        }
        // countItems is the time of the first local change not yet uploaded (0 for none).
        long localChangeSince = PersonalContentControl.getInstance().countItems();
        if (localChangeSince > 0 && localChangeSince > fetched.date) {
            return LOCAL_CHANGES;
        }
        return NEW;
    }

    private ChannelState() {
    }
}
