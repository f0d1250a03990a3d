/*
 * Reinitialises AppState and the field-settings defaults on a background thread, then applies the
 * default values from the settings_general preferences on the main thread.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evleno.announcements.api.GetAnnouncementApiCall;

import java.lang.ref.WeakReference;

public final class SettingsInitTask extends AsyncTask<Object, Object, Object> {
    private final Context appContext;
    @NonNull
    private final WeakReference<ThemeListener> listenerRef;

    public SettingsInitTask(@NonNull Context context) {
        super();
        // The application context is kept so that a running task does not hold on to the Activity
        // that started it.
        appContext = context.getApplicationContext();
        listenerRef = new WeakReference<>(null);
    }

    @Nullable
    @Override
    protected Object doInBackground(Object[] objects) {
        // AppState is reinitialised before the settings store is created with the current session.
        AppState.reinitialize(appContext);
        new GetAnnouncementApiCall.SettingsStore(appContext, SessionManager.getSession()).getSalesforceFieldSettings().initDefaults();
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        // With readAgain set to true, the defaults are read from the XML on every run, but values
        // already stored are left as they are.
        PreferenceManager.setDefaultValues(appContext, com.evleno.R.xml.settings_general, true);
        if (listenerRef.get() != null) {
            listenerRef.get();
        }
    }

    /**
     * Callbacks that configure a card-like ImageTarget: its corner radius, shadow sizes,
     * background colours, padding and minimum size.
     */
    public interface ThemeListener {
        void initialize();

        void updatePadding(ImageTarget target);

        void setCornerRadius(ImageTarget target, float radius);

        float getMinimumWidth(ImageTarget target);

        void setShadowSize(ImageTarget target, float shadowSize);

        /**
         * Sets every initial value in one call: context, background colours, corner radius, shadow
         * size and maximum shadow size.
         */
        void setup(ImageTarget target, Context context, ColorStateList colorStateList, float radius, float shadowSize, float maxShadowSize);

        void setMaxShadowSize(ImageTarget target, float maxShadowSize);

        float getMinimumHeight(ImageTarget target);

        void setBackgroundColors(ImageTarget target, ColorStateList colorStateList);

        void onCornerOverlapChanged(ImageTarget target);

        void onPaddingModeChanged(ImageTarget target);

        /** The card a ThemeListener draws (not app.ui.ImageTarget): holds its background and padding. */
        interface ImageTarget {
            boolean shouldAddCornerPadding();

            void setCardBackground(Drawable drawable);

            Drawable getCardBackground();

            void setMinimumSize(int width, int height);

            void setContentPadding(int left, int top, int right, int bottom);
        }
    }
}
