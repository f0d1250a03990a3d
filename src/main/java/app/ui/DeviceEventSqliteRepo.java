/*
 * Stores device tracking events in a per-user SQLite table named tracking and reads back the
 * finished ones. Each call resolves the database through openDatabase, using the application
 * context and the user's PathManager database name, so no helper is kept between calls.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.evleno.session.BasicUserData;
import com.evleno.storage.PathManager;
import com.evleno.tracker.deviceevents.DeviceEvent;

import java.util.LinkedList;
import java.util.List;

public final class DeviceEventSqliteRepo implements UploadStore {
    private static String logTag = "DeviceEventSqliteRepo";

    /**
     * Plain holder of one event row's values; the public constructor copies all eleven values
     * exactly as given.
     */
    public static final class EventRecord {
        public int action;
        public int category;
        public int count;
        public String eventId;
        public boolean hidden;
        public boolean persistent;
        private int state;
        public boolean synced;
        public int timestamp;
        public boolean uploaded;
        public boolean deleted;

        private EventRecord() {
        }

        public EventRecord(String eventId, int category, int action, int state, int timestamp, boolean synced, boolean uploaded, boolean deleted, boolean hidden, int count, boolean persistent) {
            this.eventId = eventId;
            this.category = category;
            this.action = action;
            this.state = state;
            this.timestamp = timestamp;
            this.synced = synced;
            this.uploaded = uploaded;
            this.deleted = deleted;
            this.hidden = hidden;
            this.count = count;
            this.persistent = persistent;
        }
    }

    @Override
    public final void deleteEvents(Context context, BasicUserData data, List<String> internalEventIds) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(data, "data");
        Preconditions.checkParameterIsNotNull(internalEventIds, "internalEventIds");
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        // Internal ids are joined with commas into a single IN clause, so ids 3, 7 and 9 delete
        // the rows with _id IN (3,7,9) in one statement.
        openDatabase(applicationContext, data).getWritableDatabase().delete("tracking", "_id IN (" + StringUtils.join(internalEventIds, ",") + ")", null);
    }

    @Override
    public final void insertEvent(Context context, DeviceEvent event, BasicUserData data) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(event, "event");
        Preconditions.checkParameterIsNotNull(data, "data");
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        openDatabase(applicationContext, data).getWritableDatabase().insert("tracking", null, event.getContentValues());
    }

    @Override
    public final List<DeviceEvent> getPendingEvents(Context context, BasicUserData data) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(data, "data");
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        SQLiteOpenHelper helper = openDatabase(applicationContext, data);
        Cursor cursor = null;
        try {
            // Only events that have an end timestamp count as pending, and they come back ordered
            // by begin time, oldest first.
            cursor = helper.getReadableDatabase().query("tracking", null, "timestamp_end IS NOT NULL", null, null, null, "timestamp_begin ASC ");
            LinkedList<DeviceEvent> events = new LinkedList<>();
            // A null cursor gives an empty list; the finally block still runs.
            if (cursor == null) {
                return new LinkedList<>();
            }
            while (cursor.moveToNext()) {
                events.add(new DeviceEvent(cursor));
            }
            return events;
        } catch (Exception e) {
            Logger.info(logTag, "Unable to get events from database", e);
            return new LinkedList<>();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Throws IllegalStateException when DatabaseManager returns no helper, so callers never
     * receive null.
     */
    private static AppDatabaseHelper openDatabase(Context context, BasicUserData data) {
        PathManager pathManager = data.pathManager;
        Preconditions.checkExpressionValueIsNotNull(pathManager, "data.pathManager");
        AppDatabaseHelper openHelper = DatabaseManager.openHelper(context, pathManager.databaseName);
        if (openHelper != null) {
            return openHelper;
        }
        throw new IllegalStateException("Not able to create a database helper");
    }
}
