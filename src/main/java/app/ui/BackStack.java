package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.app.FragmentManager;

import java.io.Closeable;

/** Holder of the back-stack listener type and of the database bases filed under this name. */
public final class BackStack {
    private BackStack() {
    }

    /** Told when the fragment back stack changes. */
    public interface BackStackListener extends FragmentManager.OnBackStackChangedListener {
    }

    /** Base of the SQLite stores: the current user's database helper from DatabaseManager. */
    public abstract static class DatabaseAccessor implements Closeable, FragmentManagerHost.Resource {
        protected final Context context;
        protected final SQLiteOpenHelper databaseHelper;

        public DatabaseAccessor(Context context) {
            this.context = context;
            this.databaseHelper = DatabaseManager.getHelper(context);
        }

        /** The helper is shared; DatabaseManager closes it when the database changes. */
        @Override
        public void close() {
        }
    }

    /** Base of the Realm stores: the current user's Realm holder from DatabaseManager. */
    public abstract static class Repo {
        protected final Context context;
        protected final RealmHolder databaseHelper;

        public Repo(Context context) {
            this.context = context;
            this.databaseHelper = DatabaseManager.getRealm(context);
        }
    }
}
