package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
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
        // The application context is kept, so the task never holds an Activity beyond its
        // lifetime.
        appContext = context.getApplicationContext();
        listenerRef = new WeakReference<>(null);
    }

    @Nullable
    @Override
    protected Object doInBackground(Object[] objects) {
        // State reinitialisation and settings application stay off the main thread.
        AppState.reinitialize(appContext);
        new GetAnnouncementApiCall.SettingsStore(appContext, SessionManager.getSession()).getSalesforceFieldSettings().initDefaults();
        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        // With readAgain set to true, the XML defaults are read on every run. They still only fill
        // keys that have no stored value and never overwrite user choices.
        PreferenceManager.setDefaultValues(appContext, com.evleno.R.xml.settings_general, true);
        if (listenerRef.get() != null) {
            listenerRef.get();
        }
    }

    public interface ThemeListener {
        void reset();

        void reset(ImageTarget target);

        void setAlpha(ImageTarget target, float alpha);

        float getAlpha(ImageTarget target);

        void setRadius(ImageTarget target, float radius);

        void setShadow(ImageTarget target, Context context, ColorStateList colorStateList, float blurRadius, float offsetX, float offsetY);

        void setScale(ImageTarget target, float scale);

        float getScale(ImageTarget target);

        void setTint(ImageTarget target, ColorStateList tintList);

        void clearTint(ImageTarget target);

        void release(ImageTarget target);
    }
}
