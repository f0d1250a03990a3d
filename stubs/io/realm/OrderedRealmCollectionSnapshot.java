// Stand-in for Realm's io.realm.OrderedRealmCollectionSnapshot (Realm's AAR is native-only): a fixed list of the rows of some results.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

import app.ui.RealmModel;

public class OrderedRealmCollectionSnapshot<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Long> rows;

    OrderedRealmCollectionSnapshot(Realm realm, Class<E> clazz, List<Long> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows.get(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return rows.size();
    }
}
