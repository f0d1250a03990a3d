package app.ui;

import android.content.Context;
import android.text.TextUtils;

/**
 * Localizes the texts of push messages: a text that is the name of one of the app's string
 * resources is shown as that string in the device's language; any other text is shown as sent.
 */
public final class LocalizationHelper {
    private static AppContextProvider defaultProvider;

    private final AppContextProvider provider;

    private LocalizationHelper(AppContextProvider provider) {
        this.provider = provider;
    }

    /** Sets the provider that getInstance uses. */
    public static void setProvider(AppContextProvider provider) {
        defaultProvider = provider;
    }

    public static LocalizationHelper getInstance() {
        if (defaultProvider == null) {
            throw new IllegalStateException("No context provider set");
        }
        return new LocalizationHelper(defaultProvider);
    }

    public static LocalizationHelper create(AppContextProvider provider) {
        return new LocalizationHelper(provider);
    }

    /** Checks that the string resources can be read, then reports success or the failure. */
    public void execute(Callback callback) {
        try {
            Context context = provider.getContext();
            context.getResources().getString(com.evleno.R.string.app_name);
            setProvider(provider);
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess();
    }

    public String localize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Context context = provider.getContext();
        int id = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : text;
    }

    /** Told when localization is ready, or why it is not. */
    public static class Callback {
        public void onSuccess() {
        }

        public void onFailure(Throwable t) {
            Logger.warning("LocalizationHelper", "Localization unavailable", t);
        }
    }
}
