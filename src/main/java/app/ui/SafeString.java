package app.ui;

/**
 * A string value that may be null; toString gives "" for null.
 */
public final class SafeString {
    public final String value;

    public SafeString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
