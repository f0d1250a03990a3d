package app.ui;

/**
 * Fills placeholders such as "{name}" in translated texts.
 */
public final class PlaceholderUtils {
    private PlaceholderUtils() {
    }

    /**
     * Replaces every occurrence of the placeholder; a null value leaves it empty.
     */
    public static String replacePlaceholder(String text, String placeholder, String value) {
        return text.replace(placeholder, value == null ? "" : value);
    }
}
