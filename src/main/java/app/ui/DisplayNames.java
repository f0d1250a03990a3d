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
        String a = first == null ? "" : first.trim();
        String b = second == null ? "" : second.trim();
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        return TextUtils.isEmpty(b) ? a : a + " " + b;
    }
}
