/*
 * Fetches the profile endpoint with display-dependent parameters and hands the response to a
 * JsonCrmFieldsTask parser given JsonProfile.json in the session temp directory. Errors are
 * reported to Crashlytics before the usual decoration.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;

public final class ProfileJsonCall extends JsonApiRequest {
    @Override public final String getEndpoint() {
        return "profile";
    }

    public ProfileJsonCall() {
        super(0);

        Context applicationContext = MainApplication.getInstance();
        DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();

        String pixelDensity;
        // Densities above 213 dpi request xhdpi assets and the rest request mdpi; for example, 240
        // gives xhdpi and 213 gives mdpi.
        if (metrics.densityDpi > 213) {
            pixelDensity = "xhdpi";
        } else {
            pixelDensity = "mdpi";
        }
        params.put("pxd", pixelDensity);

        DisplayMetrics displayMetrics = MainApplication.getInstance().getResources().getDisplayMetrics();

        // The larger screen side is sent, so a 1080 by 1920 display sends 1920 in either
        // orientation.
        int maxDimension = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        params.put("dimension", maxDimension);

        params.put("themeVariant", "flatstyle");

        params.put("includeTemplateChannels", 1);
    }

    @Override public final Object parseResponse(final Context context, final ApiResponse response) {
        return null;
    }

    @Override public final ResponseParser<Void> createParser() {
        PathManager pathManager = SessionManager.getSession().getPathManager();
        String fileName = pathManager.tempPath + File.separatorChar + "JsonProfile.json";
        return new JsonCrmFieldsTask(fileName);
    }

    @Override public final VolleyError decorateError(final Context context, final VolleyError error) {
        try {
            Crashlytics.logException(error);
        } catch (final IllegalStateException e) {
            Logger.warning("SPC", e.getMessage(), e);
        }
        return super.decorateError(context, error);
    }
}
