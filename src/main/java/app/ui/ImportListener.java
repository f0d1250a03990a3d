/*
 * Callback to start an import, either from a file URI with a callback tag or from a prepared
 * import request.
 */
package app.ui;

import android.net.Uri;

import com.evleno.personalcontent.model.importing.ImportRequestInterface;

public interface ImportListener {
    void importFile(Uri uri, String callbackTag);
    void importRequest(ImportRequestInterface importRequestInterface);
}
