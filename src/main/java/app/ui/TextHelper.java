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
        // Must match the whole string: letters, digits and ._%+- before the @, then letters,
        // digits, '-' and '.', then a final dot and an alphanumeric label. A null argument to
        // isValidEmail throws.
        EMAIL_PATTERN = Pattern.compile("[[A-Z][0-9][a-z]\\._%+-]+@[[A-Z][a-z][0-9]-\\.]+\\.[[A-Z][a-z][0-9]]+");
    }
    
    public static boolean isEmpty(final CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }
    
    public static boolean isValidEmail(final String s) {
        return TextHelper.EMAIL_PATTERN.matcher(s).matches();
    }
    
    public static CharSequence prependUnreadDot(final Context context, final CharSequence charSequence) {
        // The three spaces leave room: the image covers only the first, and the other two separate
        // it from the text. Flag 1 aligns the image to the baseline, and 18 is
        // SPAN_INCLUSIVE_INCLUSIVE.
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("   ");
        spannableStringBuilder.append(charSequence);
        spannableStringBuilder.setSpan(new ImageSpan(context, com.evleno.R.drawable.si_unread_dot, 1), 0, 1, 18);
        return spannableStringBuilder;
    }
    
    public static String getPluralString(final Context context, final int n, final int n2, final int n3) {
        // Only exactly 1 uses the singular string. Zero and negative counts take the plural with
        // {count} replaced, e.g. "0 files".
        if (n == 1) {
            return context.getString(n2);
        }
        return context.getString(n3).replace("{count}", String.valueOf(n));
    }
    
    public static String getAppNamedString(final int n) {
        final String string = AppContextHolder.getContext().getString(n);
        final AppState instance = AppState.getInstance();
        // The app name is stored in versionName on first use and reused afterwards.
        if (instance.versionName == null) {
            instance.versionName = instance.appContext.getString(com.evleno.R.string.app_name);
        }
        return string.replace("{appName}", instance.versionName);
    }
    
    public static void addNullableProperty(final JsonObject jsonObject, final String s, final String s2) {
        // Null or empty values become an explicit JSON null, so the key is always present.
        if (TextUtils.isEmpty(s2)) {
            jsonObject.add(s, JsonNull.INSTANCE);
        }
        else {
            jsonObject.addProperty(s, s2);
        }
    }
    
    /**
     * Matching is case-insensitive under the default locale. The search resumes after each match,
     * so matches never overlap: "aa" in "aaa" bolds only the first two characters. StyleSpan(1) is
     * bold.
     */
    public static final void boldAllOccurrences(final SpannableStringBuilder spannableStringBuilder, final String s) {
        final String lowerCase = spannableStringBuilder.toString().toLowerCase(Locale.getDefault());
        final String lowerCase2 = s.toLowerCase(Locale.getDefault());
        if (lowerCase2.isEmpty()) {
            return;
        }
        int n = 0;
        while (true) {
            final int index = lowerCase.indexOf(lowerCase2, n);
            if (index >= 0) {
                spannableStringBuilder.setSpan(new StyleSpan(1), index, lowerCase2.length() + index, 18);
                n = lowerCase2.length() + index;
            }
            if (index == -1) {
                break;
            }
        }
    }
    
    public static boolean containsIgnoreCase(final CharSequence charSequence, final CharSequence charSequence2) {
        if (charSequence == null || charSequence2 == null) {
            return false;
        }
        final int length = charSequence2.length();
        // When the needle is longer than the text, n is zero or negative and the result is false.
        // An empty needle matches at index 0. Example: "Hello" and "LL" give n of 4 and match at
        // index 2.
        final int n = charSequence.length() - length + 1;
        for (int i = 0; i < n; ++i) {
            if (charSequence instanceof String && charSequence2 instanceof String) {
                if (((String)charSequence).regionMatches(true, i, (String)charSequence2, 0, length)) {
                    return true;
                }
            }
            else if (charSequence.toString().regionMatches(true, i, charSequence2.toString(), 0, length)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Two nulls are equal; one null is not. The comparison is case-sensitive and ignores spans.
     * Strings use equals, and other types are compared char by char.
     */
    public static boolean contentEquals(final CharSequence charSequence, final CharSequence charSequence2) {
        if (charSequence == charSequence2) {
            return true;
        }
        if (charSequence == null || charSequence2 == null) {
            return false;
        }
        final int length = charSequence.length();
        if (length != charSequence2.length()) {
            return false;
        }
        if (charSequence instanceof String && charSequence2 instanceof String) {
            return charSequence.equals(charSequence2);
        }
        int index = 0;
        while (true) {
            if (index >= length) {
                return true;
            }
            if (charSequence.charAt(index) != charSequence2.charAt(index)) {
                return false;
            }
            ++index;
        }
    }
    
    public static Spanned fromHtmlCompat(final String s) {
        // The overload with flags exists from API 24. Flag 0 is FROM_HTML_MODE_LEGACY, which
        // matches the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(s, 0);
        }
        return Html.fromHtml(s);
    }
}
