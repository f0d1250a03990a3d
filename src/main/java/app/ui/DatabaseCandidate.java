package app.ui;

/**
 * A database file of the user found on the device, with the version its name carries.
 */
public final class DatabaseCandidate {
    public final String name;
    public final long timestamp;

    public DatabaseCandidate(String name, long timestamp) {
        this.name = name;
        this.timestamp = timestamp;
    }
}
