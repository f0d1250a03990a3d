/*
 * Wraps a native SharedRealm opened on the configuration's path and records the id of the opening
 * thread. Each transaction call checks that the realm is still open and used on that thread. The
 * constructor takes a reference in the RealmCache, and close gives it back. get passes the row to
 * newProxy through a per-thread RealmObjectContext and clears it again afterwards.
 */
package app.ui;

import java.io.Closeable;
import java.util.List;

import io.realm.RealmCache;
import io.realm.RealmConfiguration;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

/**
 * Base of an open realm: bound to the thread that opened it, valid until closed.
 */
public abstract class BaseRealm implements Closeable {

    /** What a proxy being constructed on this thread binds itself to. */
    public static final class RealmObjectContext {
        public BaseRealm realm;
        public Row row;
        public ColumnInfo columnInfo;
        public boolean acceptDefaultValue;
        public List<String> excludeFields;
    }

    /**
     * One context per thread, created on first use, so proxies built at the same time on different
     * threads never share these fields.
     */
    public static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    public final long threadId;
    public final SharedRealm realm;
    protected final RealmCache cache;
    protected final RealmConfiguration configuration;

    protected BaseRealm(RealmCache cache, OsSchemaInfo schemaInfo) {
        this.cache = cache;
        this.configuration = cache.configuration;
        // Captured once; checkIfValid compares it with the id of the calling thread.
        this.threadId = Thread.currentThread().getId();
        this.realm = SharedRealm.getInstance(configuration.getPath());
        // Paired with cache.release in close.
        cache.acquire();
    }

    public abstract RealmSchema getCache();

    /** Throws unless the realm is open and used on the thread that opened it. */
    public final void checkIfValid() {
        if (realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (threadId != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    public final String getPath() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        checkIfValid();
        realm.beginTransaction();
    }

    public void commitTransaction() {
        checkIfValid();
        realm.commitTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        realm.cancelTransaction();
    }

    public boolean isInTransaction() {
        checkIfValid();
        return realm.isInTransaction();
    }

    public boolean isClosed() {
        return realm.isClosed();
    }

    /** Returns the managed object of the given class for a row. */
    public <E extends RealmModel> E get(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        Table table = getCache().getTable(clazz);
        RealmObjectContext context = objectContext.get();
        try {
            context.realm = this;
            context.row = UncheckedRow.getByRowIndex(table.context, table, rowIndex);
            context.columnInfo = getCache().schemaCache.getColumnInfo(clazz);
            context.acceptDefaultValue = acceptDefaultValue;
            context.excludeFields = excludeFields;
            // The proxy is built while the context holds this realm and row.
            return RealmProxyMediator.newProxy(clazz);
        } finally {
            // Cleared even when newProxy throws, so a later object built on this thread never
            // picks up this row or settings.
            context.realm = null;
            context.row = null;
            context.columnInfo = null;
            context.acceptDefaultValue = false;
            context.excludeFields = null;
        }
    }

    @Override
    public void close() {
        // Calling close twice releases the cache only once, keeping each acquire matched by a
        // single release.
        if (!realm.isClosed()) {
            realm.close();
            cache.release();
        }
    }
}
