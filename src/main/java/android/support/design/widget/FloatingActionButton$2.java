package android.support.design.widget;

import java.util.Locale;

/**
 * The app's channel type parse (an app class filed under a library's name): the server's channel
 * type in the one spelling the app compares against, such as "template".
 */
public final class FloatingActionButton$2 {
    private FloatingActionButton$2() {
    }

    /**
     * Trimmed and lower-cased; null stays null.
     */
    public static String ˎ(String type) {
        return type == null ? null : type.trim().toLowerCase(Locale.ENGLISH);
    }
}
