package app.ui;

import android.os.Build;
import android.text.Html;

/**
 * Turns the HTML of a message into styled text.
 */
public final class HtmlUtils {
    public static final Companion Companion = new Companion();

    /** Html's legacy mode: block elements separated by blank lines. */
    public static int getDefaultOptions() {
        return 0;
    }

    /**
     * An asset link inside an announcement carries the query prefix + suffix ("source=announcement");
     * AssetActivity counts openings through such links.
     */
    public static String getAnnouncementPrefix() {
        return "source=";
    }

    public static String getAnnouncementSuffix() {
        return "announcement";
    }

    /** The formatting, reached as HtmlUtils.Companion. */
    public static final class Companion {
        @SuppressWarnings("deprecation")
        public CharSequence format(String html, int options) {
            if (html == null) {
                return "";
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, options) : Html.fromHtml(html);
        }

        private Companion() {
        }
    }

    private HtmlUtils() {
    }
}
