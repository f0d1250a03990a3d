/*
 * Holds a cache level and capacity with an optional owning asset; the two shared instances use
 * levels 1 and 2, each with capacity 200.
 */
package app.ui;

public final class CacheSpec {
    private final Asset _owner;

    private boolean _closed;

    public final int capacity;

    public final int level;

    public static final CacheSpec primary = new CacheSpec(null, 1, 200);

    public static final CacheSpec secondary = new CacheSpec(null, 2, 200, (byte) 0);

    public CacheSpec(Asset owner, int level, int capacity) {
        this(owner, level, capacity, (byte) 0);
    }

    private CacheSpec(Asset owner, int level, int capacity, byte b) {

        this._owner = owner;

        this.level = level;

        this.capacity = capacity;

        this._closed = false;
    }
}
