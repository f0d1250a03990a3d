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
    public static final class If {
        public BaseRealm ˏ;
        public Row ˎ;
        public ColumnInfo ॱ;
        public boolean ˊ;
        public List<String> ˋ;
    }

    public static final ThreadLocal<If> ʽ = new ThreadLocal<If>() {
        @Override
        protected If initialValue() {
            return new If();
        }
    };

    public final long ॱ;
    public final SharedRealm realm;
    protected final RealmCache cache;
    protected final RealmConfiguration configuration;

    protected BaseRealm(RealmCache cache, OsSchemaInfo schemaInfo) {
        this.cache = cache;
        this.configuration = cache.ˊ;
        this.ॱ = Thread.currentThread().getId();
        this.realm = SharedRealm.getInstance(configuration.getPath());
        cache.acquire();
    }

    public abstract RealmSchema getCache();

    /** Throws unless the realm is open and used on the thread that opened it. */
    public final void ॱ() {
        if (realm.isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        if (ॱ != Thread.currentThread().getId()) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    public final String ᐝ() {
        return configuration.getPath();
    }

    public void beginTransaction() {
        ॱ();
        realm.beginTransaction();
    }

    public void commitTransaction() {
        ॱ();
        realm.commitTransaction();
    }

    public void cancelTransaction() {
        ॱ();
        realm.cancelTransaction();
    }

    public boolean isInTransaction() {
        ॱ();
        return realm.isInTransaction();
    }

    public boolean isClosed() {
        return realm.isClosed();
    }

    /** Returns the managed object of the given class for a row. */
    public <E extends RealmModel> E get(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        Table table = getCache().ˏ(clazz);
        If context = ʽ.get();
        try {
            context.ˏ = this;
            context.ˎ = UncheckedRow.ॱ(table.ˎ, table, rowIndex);
            context.ॱ = getCache().ॱॱ.ॱ(clazz);
            context.ˊ = acceptDefaultValue;
            context.ˋ = excludeFields;
            return RealmProxyMediator.newProxy(clazz);
        } finally {
            context.ˏ = null;
            context.ˎ = null;
            context.ॱ = null;
            context.ˊ = false;
            context.ˋ = null;
        }
    }

    @Override
    public void close() {
        if (!realm.isClosed()) {
            realm.close();
            cache.release();
        }
    }
}
