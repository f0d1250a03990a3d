package app.ui;

import java.util.Locale;

/**
 * The app's channel type parse: the server's channel type in the one spelling the app compares
 * against, such as "template".
 */
public final class ChannelTypeNormalizer {
    private ChannelTypeNormalizer() {
    }

    /**
     * Trimmed and lower-cased; null stays null.
     */
    public static String normalize(String type) {
        return type == null ? null : type.trim().toLowerCase(Locale.ENGLISH);
    }
}
