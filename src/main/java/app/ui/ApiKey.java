package app.ui;

/**
 * Identifies an API whose options a client carries in its ClientSettings.
 */
public final class ApiKey<C> {
}
