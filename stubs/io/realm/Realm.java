// Stand-in for Realm's io.realm.Realm (Realm's AAR is native-only): an open realm whose objects are kept in memory, one store per realm file path, written through the generated proxies.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.BaseRealm;
import app.ui.ManagedObjectProxy;
import app.ui.RealmSchema;
import app.ui.RealmModel;
import io.realm.internal.OsObject;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

public class Realm extends BaseRealm {
    public final RealmSchema schema;

    private Realm(RealmCache cache) {
        super(cache, null);
        this.schema = new RealmSchema(this, new RealmSchema.SchemaCache());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmCache.get(configuration));
    }

    @Override
    public RealmSchema getCache() {
        return schema;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Copies an object into the realm, or, under its primary key, over the stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkObject(object);
        return (E) RealmProxyMediator.invoke(RealmProxyMediator.getModelClass(object), "copyOrUpdate", this, object, true, new HashMap<RealmModel, ManagedObjectProxy>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealmOrUpdate(object));
        }
        return managed;
    }

    /** Copies an object into the realm as a new object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkObject(object);
        return (E) RealmProxyMediator.invoke(RealmProxyMediator.getModelClass(object), "copyOrUpdate", this, object, false, new HashMap<RealmModel, ManagedObjectProxy>());
    }

    private void checkObject(Object object) {
        checkIfValid();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    /** Returns unmanaged copies of managed objects, usable after the realm closes. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkIfValid();
        List<E> copies = new ArrayList<>();
        HashMap<RealmModel, ManagedObjectProxy.CacheData<RealmModel>> cache = new HashMap<>();
        for (E object : objects) {
            if (!(object instanceof ManagedObjectProxy) || !app.ui.RealmObjectHelper.isValid(object)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            copies.add((E) RealmProxyMediator.invoke(RealmProxyMediator.getModelClass(object), "createDetachedCopy", object, 0, Integer.MAX_VALUE, cache));
        }
        return copies;
    }

    /** Creates an object with the given primary key and returns it managed. */
    public <E extends RealmModel> E createObjectInternal(Class<E> clazz, Object primaryKeyValue, boolean acceptDefaultValue, List<String> excludeFields) {
        Table table = schema.getTable(clazz);
        long rowIndex = OsObject.createRowWithPrimaryKey(table, table.getPrimaryKey(), primaryKeyValue);
        return get(clazz, rowIndex, acceptDefaultValue, excludeFields);
    }

    /** Body of a write transaction. */
    public interface Transaction {
        void execute(Realm realm);
    }
}
