package app.ui;

/**
 * Marks a class whose objects a realm can store.
 */
public interface RealmModel {
}
