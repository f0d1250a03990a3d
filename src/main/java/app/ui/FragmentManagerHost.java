package app.ui;

import android.content.Context;

/** Holder of the database bases filed under this name. */
public final class FragmentManagerHost {
    private FragmentManagerHost() {
    }

    /** A store that is closed after use. */
    public interface Resource {
        void close();
    }

    /** Base of the SQLite controllers: the current user's database helper from DatabaseManager. */
    public abstract static class DatabaseAccess implements Resource {
        private final Context context;
        protected final AppDatabaseHelper dbHelper;

        public DatabaseAccess(Context context) {
            this.context = context;
            this.dbHelper = DatabaseManager.getHelper(context);
        }

        public final Context getContext() {
            return context;
        }

        /** The helper is shared; DatabaseManager closes it when the database changes. */
        @Override
        public void close() {
        }
    }

    /** Base of the report DAOs: the current user's database helper from DatabaseManager. */
    public abstract static class DatabaseHelper extends DatabaseAccess {
        public DatabaseHelper(Context context) {
            super(context);
        }
    }
}
