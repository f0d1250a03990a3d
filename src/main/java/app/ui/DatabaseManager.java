/*
 * Keeps one database helper and one Realm configuration holder per database name, shared across
 * the app through static maps. Names come from the current session's PathManager. openHelper and
 * openRealm create and cache entries, while scheduleClose delays closing a helper by three seconds
 * on the main looper so that a quick reopen can cancel it. findLatestDatabase scans the app's
 * database files for the highest-numbered one that belongs to a user.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evleno.storage.PathManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class DatabaseManager {

    /**
     * Guards both maps; whenever the class lock is also held, it is taken before this one.
     */
    private static final Object lock = new Object();

    private static HashMap<String, AppDatabaseHelper> helpers = new HashMap<>();

    private static HashMap<String, RealmHolder> realmHolders = new HashMap<>();

    private static Handler closeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {

            final int
                    what = msg.what,
                    MESSAGE_CLOSE = 1;

            // The map entry is removed under the lock but close runs outside it, so other threads
            // can keep opening helpers meanwhile; a name that is no longer in the map is ignored.
            if (what == MESSAGE_CLOSE) {

                final Object databaseName = msg.obj;
                final AppDatabaseHelper database;

                synchronized (lock) {
                    database = helpers.remove(databaseName);
                }

                if (database != null) {
                    database.close();
                }
            }
        }
    };

    public static String currentDatabaseName() {

        // Returns null when there is no session or the session has no PathManager; getHelper
        // passes that null on, and SQLiteOpenHelper treats a null name as an in-memory database.
        final SessionSource sessionSource = SessionManager.getSession();

        if (sessionSource != null) {

            final PathManager pathManager = sessionSource.getPathManager();

            if (pathManager != null) {
                return pathManager.databaseName;
            }
        }

        return null;
    }

    public static AppDatabaseHelper getHelper(Context context) {
        return openHelper(context, currentDatabaseName());
    }

    public static RealmHolder getRealm(Context context) {
        return openRealm(context, currentDatabaseName());
    }

    private static RealmHolder openRealm(Context context, String databaseName) {

        synchronized (DatabaseManager.class) {

            RealmHolder holder;

            synchronized (lock) {

                // If construction throws, the stack trace is printed, nothing is cached and null
                // is returned, so the next call tries again.
                if ((holder = realmHolders.get(databaseName)) == null) {

                    try {
                        holder = new RealmHolder(context, databaseName);
                        realmHolders.put(databaseName, holder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return holder;
        }
    }

    public static AppDatabaseHelper openHelper(Context context, String databaseName) {
        synchronized (DatabaseManager.class) {

            AppDatabaseHelper helper;

            synchronized (lock) {

                if (databaseName != null) {
                    // Handler.removeMessages matches obj by reference, so the name is interned
                    // here and in scheduleClose to make equal names the same object.
                    closeHandler.removeMessages(1, databaseName.intern());
                }

                if ((helper = helpers.get(databaseName)) == null) {

                    try {
                        helper = new AppDatabaseHelper(context, databaseName);
                        helpers.put(databaseName, helper);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return helper;
        }

    }

    public static DatabaseCandidate findLatestDatabase(final Context context, final SessionSource sessionSource) {

        final List<String> databases = Arrays.asList(context.databaseList());

        if (databases.isEmpty()) {
            return null;
        }

        // The caller must pass a non-null session, because its user info supplies the prefix.
        final String databasePrefix = Scene.getDatabasePrefix(sessionSource.getUserInfo()) + "-";
        final ArrayList<Long> versions = new ArrayList<>();

        for (String database : databases) {

            // Names that contain temp or journal are skipped, so temporary databases and SQLite
            // journal files are not read as versions.
            if (database.startsWith(databasePrefix)
                    && !database.contains("temp")
                    && !database.contains("journal")) {

                // Example: with prefix P-, the files P-7.db and P-12.db give versions 7 and 12,
                // while a name like P-old.db leaves "old", fails to parse and is only logged.
                String versionPart = database
                        .replace(databasePrefix, "")
                        .replace(".db", "");

                if (!TextUtils.isEmpty(versionPart)) {
                    try {
                        versions.add(Long.parseLong(versionPart));
                    }
                    catch (NumberFormatException e) {
                        Logger.warning("SPDatabaseHelper", "Could not parse long from " + versionPart, e);
                    }
                }
            }
        }

        if (versions.isEmpty()) {
            return null;
        }

        // Sorting in ascending order and then reversing puts the largest version first; with 7 and
        // 12 the result is P-12.db with version 12.
        Collections.sort(
                versions,
                new Comparator<Long>() {
                    @Override
                    public int compare(Long lhs, Long rhs) {
                        return (lhs == null && rhs == null)
                                ? 0
                                : lhs == null
                                ? -1
                                : (rhs != null && lhs < rhs)
                                ? -1
                                : lhs.equals(rhs)
                                ? 0
                                : 1;
                    }
                });

        Collections.reverse(versions);

        final long largestVersion;

        try {
            largestVersion = versions.get(0);
        }
        catch (NumberFormatException ignored) {
            return null;
        }

        return new DatabaseCandidate(databasePrefix + largestVersion + ".db", largestVersion);
    }

    public static void scheduleClose(final String databaseName) {
        // The helper stays in the map for 3000 ms. Any caller that gets it through openHelper in
        // that time cancels the pending close.
        Message msg = Message.obtain(closeHandler, 1, databaseName == null ? null : databaseName.intern());
        closeHandler.sendMessageDelayed(msg, 3000);
    }
}
