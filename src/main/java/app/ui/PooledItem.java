package app.ui;

/** An object that ArrayUtils.Provider hands out from its pool. */
public interface PooledItem {
}
