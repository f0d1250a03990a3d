package app.ui;

import java.util.List;

import io.realm.internal.Row;

/**
 * State of a managed object: its realm and row, and whether it is still being constructed.
 */
public final class ProxyState<E> {
    public boolean underConstruction = true;
    public List<String> excludeFields;
    public BaseRealm realm;
    public Row row;
    public boolean acceptDefaultValue;
    private final E model;

    public ProxyState(E model) {
        this.model = model;
    }
}
