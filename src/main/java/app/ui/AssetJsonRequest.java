/*
 * Requests the "asset" endpoint with display density, user id and theme options. The response goes
 * to a JsonCrmFieldsTask that targets JsonAssets.json in the session's temp directory. Network
 * errors are reported to Crashlytics before the normal error handling runs.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;

public final class AssetJsonRequest
        extends JsonApiRequest {

    public AssetJsonRequest() {
        super(0);

        Resources resources = MainApplication.getInstance().getResources();
        // Densities up to DENSITY_TV (213 dpi) ask for mdpi assets and anything higher asks for
        // xhdpi; for example, 160 dpi gives "mdpi" and 320 dpi gives "xhdpi".
        String density = resources.getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_TV ?
                "mdpi" : "xhdpi";
        params.put("pxd", density);
        params.put("uid", SessionManager.getInstance().getUserInfo().userId);
        params.put("themeVariant", "flatstyle");
        params.put("includeTemplateChannels", 1);
    }

    @Override
    public final String getEndpoint() {
        return "asset";
    }

    @Override
    public final ResponseParser<?> createParser() {
        PathManager pathManager = SessionManager.getInstance().getPathManager();
        String path = pathManager.tempPath +
                File.separatorChar + "JsonAssets.json";

        return new JsonCrmFieldsTask(path);
    }

    @Override
    public final VolleyError decorateError(Context context, VolleyError volleyError) {
        // If Crashlytics throws IllegalStateException, the failure is only logged locally, so the
        // superclass still decorates and returns the error.
        try {
            Crashlytics.logException(volleyError);
        } catch (IllegalStateException e) {
            Logger.error("SPC", e.getMessage(), e);
        }
        return super.decorateError(context, volleyError);
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse apiResponse) {
        return null;
    }

}
