/*
 * Fetches the current session's organisation from the API and streams the body to a JSON file
 * through a custom parser instead of returning an object. Errors are reported to Crashlytics
 * before the usual error handling.
 */
package app.ui;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;

public final class OrganisationCall extends JsonApiRequest {

  public OrganisationCall() {
    super(0);
  }

  @Override
  public final String getEndpoint() {
    // Needs an active session with user info, since the organisation id comes from it.
    return "organisation/" + SessionManager.getSession().getUserInfo().organisationId;
  }

  @Override
  public final ResponseParser<Void> createParser() {
    PathManager pathManager = SessionManager.getSession().getPathManager();
    // The parser receives JsonOrganisation.json under the session's temp path, from where a
    // finished update moves it into the account folder.
    String path = pathManager.tempPath + File.separatorChar + "JsonOrganisation.json";
    return new JsonCrmFieldsTask(path);
  }

  @Override
  public final VolleyError decorateError(Context context, VolleyError error) {
    try {
      // An IllegalStateException from the crash reporter is logged and swallowed, so the error
      // still passes to the superclass.
      Crashlytics.logException(error);
    } catch (IllegalStateException e) {
      Logger.warning("SPC", e.getMessage(), e);
    }
    return super.decorateError(context, error);
  }

  @Override
  public final Object parseResponse(Context context, ApiResponse response) {
    // Returns null because the parser from createParser handles the response.
    return null;
  }
}
