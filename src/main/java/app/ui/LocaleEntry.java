/*
 * Pairs a language tag with an index and filters locale lists down to the locale codes the app
 * supports.
 */
package app.ui;

import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleEntry {
    public String languageTag;
    public int index;

    public LocaleEntry() {
    }

    public LocaleEntry(String languageTag, int index) {
        this.languageTag = languageTag;
        this.index = index;
    }

    /**
     * Keeps the input order, so the user's priority among the supported locales is kept. If none
     * match, the list is empty.
     */
    public static LocaleList filterSupported(LocaleList localeList) {
        List<Locale> answer = new ArrayList<Locale>(localeList.size());
        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            if (isSupported(locale)) answer.add(locale);
        }

        return new LocaleList(answer.toArray(new Locale[answer.size()]));
    }

    public static boolean isSupported(Locale locale) {
        for (int i = 0; i < LocaleCodes.SUPPORTED_LOCALES.length; i++) {
            final String code = LocaleCodes.SUPPORTED_LOCALES[i];
            // A code matches either the bare language or the full tag. For example, "en" matches
            // en-US, while "pt-BR" matches pt-BR but not pt-PT.
            if (code.equals(locale.getLanguage()) || code.equals(locale.toLanguageTag())) return true;
        }
        return false;
    }
}
