package app.ui;

import java.util.List;

import io.realm.internal.Row;

/**
 * State of a managed object: its realm and row, and whether it is still being constructed.
 */
public final class rb<E> {
    public boolean ˋ = true;
    public List<String> ʽ;
    public BaseRealm ॱ;
    public Row ˎ;
    public boolean ʼ;
    private final E model;

    public rb(E model) {
        this.model = model;
    }
}
