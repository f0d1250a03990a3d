// Stand-in for Realm's io.realm.internal.SharedRealm (Realm's AAR is native-only): one open realm, over an in-memory store shared by all instances of the same file path.
package io.realm.internal;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class SharedRealm implements Closeable {
    /** The data of one realm file: tables by name, kept in memory for the life of the process. */
    static final class Store {
        final Map<String, List<Object[]>> tables = new LinkedHashMap<>();
        final Map<String, OsObjectSchemaInfo> schemas = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        long schemaVersion = -1;
    }

    /**
     * Stores live in this static map for the life of the process and are never written to disk,
     * unlike Realm, which keeps each realm in its file; instances opened on the same path share
     * one store and so see the same tables.
     */
    private static final Map<String, Store> stores = new HashMap<>();

    final Store store;
    private final String path;
    private final Map<String, Table> tables = new HashMap<>();
    private Map<String, List<Object[]>> rollback;
    private boolean closed;

    private SharedRealm(String path, Store store) {
        this.path = path;
        this.store = store;
    }

    public static SharedRealm getInstance(String path) {
        synchronized (stores) {
            Store store = stores.get(path);
            if (store == null) {
                store = new Store();
                stores.put(path, store);
            }
            return new SharedRealm(path, store);
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        synchronized (store) {
            return store.tables.containsKey(name);
        }
    }

    /** Returns the table of the given object schema, creating it on first use. */
    public Table getTable(OsObjectSchemaInfo schema) {
        String name = "class_" + schema.className;
        Table table = tables.get(name);
        if (table == null) {
            synchronized (store) {
                if (!store.tables.containsKey(name)) {
                    store.tables.put(name, new ArrayList<>());
                    store.schemas.put(name, schema);
                }
                table = new Table(this, name, store.schemas.get(name));
            }
            tables.put(name, table);
        }
        return table;
    }

    List<Object[]> rows(String tableName) {
        return store.tables.get(tableName);
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        synchronized (store) {
            rollback = new HashMap<>();
            for (Map.Entry<String, List<Object[]>> entry : store.tables.entrySet()) {
                List<Object[]> copy = new ArrayList<>();
                for (Object[] row : entry.getValue()) {
                    copy.add(row == null ? null : row.clone());
                }
                rollback.put(entry.getKey(), copy);
            }
        }
    }

    /**
     * Commit only drops the rollback snapshot and releases the write lock; unlike Realm, nothing
     * is flushed to a file.
     */
    public void commitTransaction() {
        endTransaction();
    }

    public void cancelTransaction() {
        synchronized (store) {
            for (Map.Entry<String, List<Object[]>> entry : store.tables.entrySet()) {
                List<Object[]> saved = rollback.get(entry.getKey());
                entry.getValue().clear();
                if (saved != null) {
                    entry.getValue().addAll(saved);
                }
            }
        }
        endTransaction();
    }

    private void endTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
        rollback = null;
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return rollback != null;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }
}
