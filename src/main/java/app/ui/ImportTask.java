package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evleno.personalcontent.model.importing.ContentImportRequest;
import com.evleno.personalcontent.model.importing.FileImportRequest;
import com.evleno.personalcontent.model.importing.ImportRequestInterface;

public final class ImportTask extends AsyncTask<Uri, Void, ImportRequestInterface> {

    private final ImportCallback callback;
    private final Context context;
    private final Uri uri;

    public ImportTask(ImportCallback callback, Context context, Uri uri) {
        this.callback = callback;
        this.context = context;
        // With no destination given, imports go to the personal channel profile URI, the same one
        // PersonalProfileCollection uses.
        if (uri == null) {
            uri = ContentRouter.buildProfileUri("PersonalChannel");
        }
        this.uri = uri;
    }

    @Override
    protected final ImportRequestInterface doInBackground(Uri... uris) {
        // Only the first argument is used, and a scheme other than content or file leaves the
        // request null.
        Uri uri = uris[0];
        ImportRequestInterface iri = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            iri = new ContentImportRequest(context, uri, this.uri);
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            iri = new FileImportRequest(context, uri, this.uri);
        }
        return iri;
    }

    @Override
    protected final void onPostExecute(ImportRequestInterface importRequest) {
        // A cancelled task calls neither callback method.
        if (!isCancelled()) {
            if (importRequest != null) {
                callback.onImportReady(importRequest);
            } else {
                callback.onSlideRequested();
            }
        }
    }

    public interface ImportCallback {
        void onImportReady(ImportRequestInterface request);

        void onSlideRequested();
    }
}
