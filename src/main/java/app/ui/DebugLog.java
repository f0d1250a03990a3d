package app.ui;

import com.crashlytics.android.Crashlytics;
import com.evleno.model.SPUserInfo;

/**
 * Debug lines for crash reports: each goes to the crash reporter and to the log, tagged with the
 * organisation and user of the session attached at start, after a login or during an update.
 */
public final class DebugLog {
    private static SessionSource session;

    private DebugLog() {
    }

    public static void attach(SessionSource source) {
        session = source;
    }

    public static void log(String message) {
        SessionSource source = session;
        SPUserInfo user = source != null ? source.getUserInfo() : null;
        String line = user != null ? "[" + user.organisationId + "/" + user.userId + "] " + message : message;
        Crashlytics.log(line);
        Logger.debug("DebugLog", line);
    }
}
