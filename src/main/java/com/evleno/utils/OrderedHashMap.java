/*
 * Keeps values in a HashMap keyed by each value's own id, while a separate key list fixes their
 * order for lookups by position and for iteration. Values enter only through add or addFirst,
 * which record the id in the list and then store through the parent put. The overridden get and
 * put throw, so callers cannot skip the list. sort reorders only the key list, and the iterator
 * walks positions from first to last.
 */
package com.evleno.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import app.ui.HashMapIdProvider;

/**
 * Like LinkedHashMap but instead we use ArrayList for ordering of our entries.
 */
public class OrderedHashMap<V extends HashMapIdProvider> extends HashMap<String, V> implements Iterable<V> {

    private static final long serialVersionUID = 6585094500179761022L;

    /**
     * Ordered ids; a key added twice appears twice here, though the map holds one value for it.
     */
    private ArrayList<String> mKeys = new ArrayList<String>();

    public OrderedHashMap() {
        super();
    }

    public int getIndexForKey(String id) {
        return mKeys.indexOf(id);
    }

    /**
     * Inserting at index zero shifts every existing position up by one, so earlier getByIndex
     * results move.
     */
    public void addFirst(V data) {
        mKeys.add(0, data.getHashMapId());
        super.put(data.getHashMapId(), data);
    }

    public void add(V data) {
        mKeys.add(data.getHashMapId());
        super.put(data.getHashMapId(), data);
    }

    /**
     * will sort using the compartor on the keys
     *
     * @param comparator
     */
    public void sort(final Comparator<HashMapIdProvider> comparator) {
        // Only the key list is rearranged, and each comparison looks up both values by key; the
        // map itself is unchanged.
        Collections.sort(mKeys, new Comparator<String>() {

            @Override
            public int compare(String s1, String s2) {
                HashMapIdProvider v1 = getByKey(s1);
                HashMapIdProvider v2 = getByKey(s2);
                return comparator.compare(v1, v2);
            }
        });
    }

    public V getByKey(String key) {
        return super.get(key);
    }

    public V getByIndex(int index) {
        return super.get(mKeys.get(index));
    }

    /**
     * OrderedHashMap is ordered by indexes use get by key or index explicitly
     *
     * @param key
     * @return
     */
    @Deprecated
    @Override
    public V get(Object key) {
        throw new IllegalArgumentException("Please use getByKey() or getByIndex()");
    }

    /**
     * OrderedHashMap is ordered by indexes use add explicitly to add elements
     */
    @Deprecated
    @Override
    public V put(String key, V value) {
        throw new IllegalArgumentException("Please use add()");
    }

    @Override
    public Iterator<V> iterator() {
        return new ValueIterator();
    }

    final class ValueIterator implements Iterator<V> {

        private OrderedHashMap<V> owner;
        private int remaining;

        private ValueIterator() {
            this.owner = OrderedHashMap.this;
            // Counts down from the key list size, and next() turns the count into a position: with
            // three keys, left goes 3, 2, 1 and positions 0, 1, 2 are returned.
            this.remaining = owner.mKeys.size();
        }

        @Override
        public boolean hasNext() {
            return this.remaining != 0;
        }

        @Override
        public V next() {
            OrderedHashMap<V> map = this.owner;
            int left;
            if ((left = this.remaining) == 0) {
                throw new NoSuchElementException();
            } else {
                this.remaining = left - 1;
                return map.getByIndex(map.size() - left);
            }
        }

        @Override
        public void remove() {
            throw new IllegalStateException("No removing!");
        }
    }
}
