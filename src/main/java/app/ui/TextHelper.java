/*
 * Provides stateless static helpers for text. They check email syntax, add an unread dot or bold
 * spans to text, fill {count} and {appName} placeholders in resource strings, write empty strings
 * to Gson as JSON null, compare char sequences with or without case, and parse HTML on both older
 * and newer API levels.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Pattern;

public final class TextHelper {
    private static final Pattern EMAIL_PATTERN;
    
    static {
        // The nested classes form unions. The local part allows letters, digits and "._%+-", and
        // the domain allows letters, digits, '-' and '.' and must end with a dot plus letters or
        // digits.
        EMAIL_PATTERN = Pattern.compile("[[A-Z][0-9][a-z]\\._%+-]+@[[A-Z][a-z][0-9]-\\.]+\\.[[A-Z][a-z][0-9]]+");
    }
    
    public static boolean isEmpty(final CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }
    
    public static boolean isValidEmail(final String email) {
        // matches() needs the whole string to fit the pattern. Pattern.matcher throws on null, so
        // email must not be null.
        return TextHelper.EMAIL_PATTERN.matcher(email).matches();
    }
    
    public static CharSequence prependUnreadDot(final Context context, final CharSequence charSequence) {
        // Only the first of the three spaces gets the ImageSpan, and the other two separate the
        // dot from the text. Alignment 1 is ALIGN_BASELINE and flag 18 is
        // SPAN_INCLUSIVE_INCLUSIVE.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("   ");
        spannableStringBuilder.append(charSequence);
        spannableStringBuilder.setSpan(new ImageSpan(context, com.evleno.R.drawable.si_unread_dot, 1), 0, 1, 18);
        return spannableStringBuilder;
    }
    
    public static String getPluralString(final Context context, final int n, final int n2, final int n3) {
        // Only a count of exactly 1 uses the singular resource. 0 and negative counts take the
        // plural, for example "{count} files" with 0 becomes "0 files".
        if (n == 1) {
            return context.getString(n2);
        }
        return context.getString(n3).replace("{count}", String.valueOf(n));
    }
    
    public static String getAppNamedString(final int n) {
        final String string = AppContextHolder.getContext().getString(n);
        final AppState instance = AppState.getInstance();
        // The first call stores the app_name string in AppState.versionName, and later calls reuse
        // that cached value. replace then fills every "{appName}" in the string.
        if (instance.versionName == null) {
            instance.versionName = instance.appContext.getString(com.evleno.R.string.app_name);
        }
        return string.replace("{appName}", instance.versionName);
    }
    
    public static void addNullableProperty(final JsonObject jsonObject, final String key, final String value) {
        // Null and "" both become an explicit JSON null, so the key is always present in the
        // output object.
        if (TextUtils.isEmpty(value)) {
            jsonObject.add(key, JsonNull.INSTANCE);
        }
        else {
            jsonObject.addProperty(key, value);
        }
    }
    
    public static final void boldAllOccurrences(final SpannableStringBuilder spannableStringBuilder, final String term) {
        final String lowerText = spannableStringBuilder.toString().toLowerCase(Locale.getDefault());
        final String lowerTerm = term.toLowerCase(Locale.getDefault());
        // This check is needed: indexOf with an empty term always returns searchFrom, so the loop
        // would never end.
        if (lowerTerm.isEmpty()) {
            return;
        }
        int searchFrom = 0;
        while (true) {
            final int index = lowerText.indexOf(lowerTerm, searchFrom);
            if (index >= 0) {
                // StyleSpan(1) is Typeface.BOLD. The search continues after each match, so matches
                // never overlap: "aaa" with "aa" bolds only the first two chars.
                spannableStringBuilder.setSpan(new StyleSpan(1), index, lowerTerm.length() + index, 18);
                searchFrom = lowerTerm.length() + index;
            }
            if (index == -1) {
                break;
            }
        }
    }
    
    public static boolean containsIgnoreCase(final CharSequence text, final CharSequence needle) {
        // The window count is text length minus needle length plus one. A longer needle gives zero
        // windows and false, while an empty needle matches at index 0 and gives true. Other
        // CharSequence types are turned into strings on each pass.
        if (text == null || needle == null) {
            return false;
        }
        final int length = needle.length();
        final int n = text.length() - length + 1;
        for (int i = 0; i < n; ++i) {
            if (text instanceof String && needle instanceof String) {
                if (((String)text).regionMatches(true, i, (String)needle, 0, length)) {
                    return true;
                }
            }
            else if (text.toString().regionMatches(true, i, needle.toString(), 0, length)) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean contentEquals(final CharSequence first, final CharSequence second) {
        // The same reference, including both null, is equal, while one null is not. Non-String
        // inputs are compared char by char, which is case-sensitive and ignores spans.
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        final int length = first.length();
        if (length != second.length()) {
            return false;
        }
        if (first instanceof String && second instanceof String) {
            return first.equals(second);
        }
        int index = 0;
        while (true) {
            if (index >= length) {
                return true;
            }
            if (first.charAt(index) != second.charAt(index)) {
                return false;
            }
            ++index;
        }
    }
    
    public static Spanned fromHtmlCompat(final String html) {
        // On N and later, flag 0 is FROM_HTML_MODE_LEGACY, which matches the older one-argument
        // method used on earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, 0);
        }
        return Html.fromHtml(html);
    }
}
