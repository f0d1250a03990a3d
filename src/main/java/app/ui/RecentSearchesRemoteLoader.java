/*
 * Fetches recent searches from the API and, when a list comes back, replaces the local copy in the
 * background before returning it.
 */
package app.ui;

import com.evleno.volley.VolleyError;
import android.content.Context;

import com.evleno.volley.Request;

import java.util.List;

public final class RecentSearchesRemoteLoader implements RecentSearchSource {

    private Context context;

    public RecentSearchesRemoteLoader(Context context) {
        this.context = context;
    }

    @Override
    public final List<RecentSearch> load() throws VolleyError {
        Request request = new RecentSearchesRequest();
        request.retryPolicy = new DefaultRetryPolicy(5000, 0, 0f);
        List<RecentSearch> response = (List<RecentSearch>) V3ApiClient.getInstance().execute(request);
        if (response != null) {
            // The save task gets the application context and runs asynchronously, so the result is
            // returned without waiting. A null response returns null and leaves stored searches
            // untouched.
            RecentSearchesSaveTask task = new RecentSearchesSaveTask(context.getApplicationContext(), response);
            AsyncTaskExecutors.executeDefault(task, new Void[0]);
        }
        return response;
    }
}
