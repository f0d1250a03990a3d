/*
 * Static text helpers: emptiness and content checks are handed to TextHelper, every join overload
 * funnels into one Iterable loop that writes the delimiter only between items, split cuts at
 * literal matches, and the two capitalising methods change only the first character of the text or
 * of each word.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * String helpers: emptiness, joining, splitting and capitalising.
 */
public final class StringUtils {
    /**
     * Private constructor; the class holds only static methods.
     */
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextHelper.isEmpty(text);
    }

    public static boolean contentEquals(CharSequence first, CharSequence second) {
        return TextHelper.contentEquals(first, second);
    }

    public static String join(String delimiter, Object... items) {
        return join(delimiter, Arrays.asList(items));
    }

    /**
     * Items go through StringBuilder.append(Object), so a null item is written as "null", and an
     * empty iterable gives "". Example: join("-", 1, 2, 3) gives "1-2-3".
     */
    public static String join(String delimiter, Iterable<?> items) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object item : items) {
            if (!first) {
                builder.append(delimiter);
            }
            builder.append(item);
            first = false;
        }
        return builder.toString();
    }

    public static String join(Iterable<?> items, String delimiter) {
        return join(delimiter, items);
    }

    public static String join(Object[] items, String delimiter) {
        return join(delimiter, Arrays.asList(items));
    }

    public static String join(long[] items, String delimiter) {
        // Each long is boxed so the shared Iterable overload can format it.
        List<Long> values = new ArrayList<>(items.length);
        for (long item : items) {
            values.add(item);
        }
        return join(delimiter, values);
    }

    /**
     * Splits at each delimiter (taken literally); empty parts are kept.
     */
    public static List<String> split(String text, String delimiter) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int index;
        // indexOf with a moving start finds matches left to right, and the text after the last
        // match always becomes the final part. Example: "a,,b," split at "," gives "a", "", "b",
        // "".
        while ((index = text.indexOf(delimiter, start)) >= 0) {
            parts.add(text.substring(start, index));
            start = index + delimiter.length();
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * Upper-cases the first character; null stays null.
     */
    public static String capitalize(String text, Locale locale) {
        if (isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(locale) + text.substring(1);
    }

    /**
     * Upper-cases the first character of each space-separated word.
     */
    public static String capitalizeWords(String text, Locale locale) {
        if (isEmpty(text)) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            builder.append(wordStart ? c.toUpperCase(locale) : c);
            // The flag is set after each character, so any whitespace character, a tab or newline
            // too, makes the next character a word start. Example: "ab  cd" becomes "Ab  Cd".
            wordStart = Character.isWhitespace(text.charAt(i));
        }
        return builder.toString();
    }
}
