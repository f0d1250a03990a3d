/*
 * Fetches the personalcontent endpoint and hands the response to a JsonCrmFieldsTask parser given
 * a file path in the session's temp directory, so parseResponse has nothing to return.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;

public final class PersonalContentJsonCall extends JsonApiRequest {
    public PersonalContentJsonCall() {
        super(0);
    }

    @Override public final String getEndpoint() {
        return "personalcontent";
    }

    @Override public final Object parseResponse(final Context context, final ApiResponse response) {
        return null;
    }

    @Override public final ResponseParser<Void> createParser() {
        PathManager pathManager = SessionManager.getSession().getPathManager();
        // The path is the session temp path plus JsonPersonalContent.json, read from whichever
        // session is current when the parser is created.
        String fileName = pathManager.tempPath + File.separatorChar + "JsonPersonalContent.json";
        return new JsonCrmFieldsTask(fileName);
    }

    @Override public final VolleyError decorateError(final Context context, final VolleyError error) {
        try {
            // A Crashlytics IllegalStateException is logged as a warning instead of escaping, so
            // the error still reaches the superclass decoration.
            Crashlytics.logException(error);
        } catch (final IllegalStateException e) {
            Logger.warning("SPC", e.getMessage(), e);
        }
        return super.decorateError(context, error);
    }
}
