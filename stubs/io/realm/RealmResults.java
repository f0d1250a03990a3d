// Stand-in for Realm's io.realm.RealmResults (Realm's AAR is native-only): live query results, evaluated again on each read.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.ui.RealmModel;
import io.realm.internal.Table;

/**
 * Runs the query again, and sorts its rows again, on every get, size and deleteAllFromRealm call,
 * so each read sees the table as it is at that moment; Realm's own RealmResults keeps its rows and
 * updates them as the realm changes.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final RealmQuery<E> query;
    private final long sortColumn;
    private final Sort sortOrder;

    RealmResults(Realm realm, Class<E> clazz, Table table, RealmQuery<E> query, long sortColumn, Sort sortOrder) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        this.query = query;
        this.sortColumn = sortColumn;
        this.sortOrder = sortOrder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<Long> rows() {
        List<Long> rows = query.findRows();
        if (sortColumn >= 0) {
            Collections.sort(rows, new Comparator<Long>() {
                @Override
                public int compare(Long a, Long b) {
                    Comparable x = (Comparable) table.getValue(sortColumn, a);
                    Comparable y = (Comparable) table.getValue(sortColumn, b);
                    int result = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    return sortOrder == Sort.DESCENDING ? -result : result;
                }
            });
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return realm.get(clazz, rows().get(location), false, Collections.<String>emptyList());
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Deletes every matching object; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        List<Long> rows = rows();
        for (long row : rows) {
            table.moveLastOver(row);
        }
        return !rows.isEmpty();
    }

    /** The current results, fixed: later changes to the objects do not add or drop entries. */
    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(realm, clazz, rows());
    }
}
