package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.evleno.volley.Request;

/**
 * Runs after a login by another user than the last one: the previous user's contacts and
 * showcases are removed, then the new user's details are posted.
 */
public final class UserChangedTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public UserChangedTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The providers work on the session's database, which a first login has not opened yet.
        if (DatabaseManager.currentDatabaseName() != null) {
            context.getContentResolver().delete(ContactProvider.contentUri, null, null);
            context.getContentResolver().delete(ShowcaseProvider.cleanupUri, null, null);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.info("UserChangedTask", "Posting user details to the server");
        V3ApiClient client = V3ApiClient.Holder.instance;
        Request request = new PostUserDetailsCall(context);
        request.requestCode = 15;
        client.requestQueue.add(request);
    }
}
