package app.ui;

import android.text.TextUtils;

/** Names shown for people and places built from two parts (first/last name, company/phone, city/IP). */
public final class DisplayNames {
    private DisplayNames() {
    }

    /**
     * The non-empty parts, trimmed, joined by a space: ("Ann", "Lee") gives "Ann Lee", (null, "Lee")
     * gives "Lee", and two empty parts give "".
     */
    public static String join(String first, String second) {
        String trimmedFirst = first == null ? "" : first.trim();
        String trimmedSecond = second == null ? "" : second.trim();
        if (TextUtils.isEmpty(trimmedFirst)) {
            return trimmedSecond;
        }
        return TextUtils.isEmpty(trimmedSecond) ? trimmedFirst : trimmedFirst + " " + trimmedSecond;
    }
}
