/*
 * A link node that reads the JSON uri field and adds it to the inherited content values under the
 * website-URL column.
 */
package app.ui;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonObject;

public final class UriChannelNode extends BaseChannelNode {
    private String uri2;

    @Override
    public final void parseExtras(PathResolver resolver, Uri parentUri, JsonObject root) {
        super.parseExtras(resolver, parentUri, root);

        this.uri2 = JsonFields.getString(root, "uri");
    }

    @Override
    public final ContentValues toContentValues(final int order) {
        final ContentValues values = super.toContentValues(order);
        values.put("s_website_url", this.uri2);
        return values;
    }
}
