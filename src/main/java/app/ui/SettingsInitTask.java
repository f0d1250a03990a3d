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
        new GetAnnouncementApiCall.SettingsStore(appContext, SessionManager.getSession()).getSalesforceFieldSettings().apply();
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

        void reset(ImageLoader.ImageTarget target);

        void setAlpha(ImageLoader.ImageTarget target, float alpha);

        float getAlpha(ImageLoader.ImageTarget target);

        void setRadius(ImageLoader.ImageTarget target, float radius);

        void setShadow(ImageLoader.ImageTarget target, Context context, ColorStateList colorStateList, float blurRadius, float offsetX, float offsetY);

        void setScale(ImageLoader.ImageTarget target, float scale);

        float getScale(ImageLoader.ImageTarget target);

        void setTint(ImageLoader.ImageTarget target, ColorStateList tintList);

        void clearTint(ImageLoader.ImageTarget target);

        void release(ImageLoader.ImageTarget target);
    }
}
