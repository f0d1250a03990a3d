// Stand-in for Realm's io.realm.RealmQuery (Realm's AAR is native-only): conditions over an in-memory table; or() joins what came before with the conditions after it.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.RealmModel;
import io.realm.internal.Table;

public class RealmQuery<E extends RealmModel> {
    interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<List<Object[]>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = realm.schema.getTable(clazz);
        groups.add(new ArrayList<Object[]>());
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        groups.get(groups.size() - 1).add(new Object[] {column, condition});
        return this;
    }

    private static boolean same(Object stored, Object value) {
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).longValue() == ((Number) value).longValue();
        }
        return stored == null ? value == null : stored.equals(value);
    }

    /**
     * No field type is checked in this stub, so a value of the wrong type just matches nothing,
     * unlike Realm, whose query throws on a type mismatch.
     */
    private RealmQuery<E> equal(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return same(stored, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> in(String fieldName, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object stored) {
                for (Object value : values) {
                    if (same(stored, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, new Condition() {
            @Override
            public boolean matches(Object stored) {
                return stored != null;
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    /** Indices of the live rows that match, in table order. */
    List<Long> findRows() {
        realm.checkIfValid();
        List<Long> rows = new ArrayList<>();
        for (long row = 0; row < table.size(); row++) {
            if (table.isAttached(row) && matches(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private boolean matches(long row) {
        for (List<Object[]> group : groups) {
            if (group.isEmpty() && groups.size() > 1) {
                continue;
            }
            boolean all = true;
            for (Object[] condition : group) {
                if (!((Condition) condition[1]).matches(table.getValue((Long) condition[0], row))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, table, this, -1, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        return new RealmResults<>(realm, clazz, table, this, column, sortOrder);
    }

    public E findFirst() {
        List<Long> rows = findRows();
        return rows.isEmpty() ? null : realm.get(clazz, rows.get(0), false, Collections.<String>emptyList());
    }
}
