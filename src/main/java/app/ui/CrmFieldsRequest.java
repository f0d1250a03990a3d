/*
 * Requests the "crm/field" endpoint, adding a salesforce_instance parameter when a URL is given,
 * and hands the response to a JsonCrmFieldsTask built with a JsonCrmFields.json path in the
 * session's temp directory. Because parseResponse yields nothing, any result comes from that
 * parser. Errors are reported to Crashlytics before the usual decoration.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.evleno.storage.PathManager;
import com.evleno.volley.VolleyError;

import java.io.File;

public final class CrmFieldsRequest extends JsonApiRequest<Object>
{
    public CrmFieldsRequest(String salesforceUrl)
    {
        super(0);
        // A null or empty URL leaves the parameter out, so the request is sent without it.
        if (! TextUtils.isEmpty(salesforceUrl))
            params.put("salesforce_instance", salesforceUrl);
    }

    @Override
    public final String getEndpoint()
    {
        return "crm/field";
    }

    @Override
    public final ResponseParser<Void> createParser()
    {
        final PathManager pathManager = SessionManager.getInstance().getPathManager();
        final StringBuilder sb = new StringBuilder();
        sb.append(pathManager.tempPath)
          .append(File.separatorChar).append("JsonCrmFields.json");
        return new JsonCrmFieldsTask(sb.toString());
    }

    @Override
    public final Object parseResponse(Context context, ApiResponse response)
    {
        // Always null; response data is handled only by the parser returned from createParser.
        return null;
    }

    @Override
    public final VolleyError decorateError(Context context, VolleyError error)
    {
        try
        {
            // logException can throw IllegalStateException; it is only logged, so the original
            // error still reaches super.decorateError.
            Crashlytics.logException(error);
        }
        catch (IllegalStateException e)
        {
            Logger.warning("SPC", e.getMessage(), e);
        }

        return super.decorateError(context, error);
    }
}
