/*
 * Callbacks for session start, end, events and errors, layered on the EventsStrategy contract.
 */
package app.ui;

import com.crashlytics.android.answers.SessionEvent;

interface SessionCallbacks extends EventsStrategy {
    void onSessionError(DeviceEventSqliteRepo.EventRecord record, String details);

    void onSessionStart();

    void onSessionEnd();

    void onSessionEvent(SessionEvent.if_ event);
}
