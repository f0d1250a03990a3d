/*
 * A channel node that also reads a "file" string from its JSON; getFile returns it, so the base
 * class stores it as the asset id when it isn't empty.
 */
package app.ui;

import android.net.Uri;

import com.google.gson.JsonObject;

/**
 * A channel node that references a file.
 */
public class FileChannelNode extends BaseChannelNode {

    private String file;

    @Override
    public void parseExtras(PathResolver pathResolver, Uri uri, JsonObject jsonObject) {
        super.parseExtras(pathResolver, uri, jsonObject);
        this.file = JsonFields.getString(jsonObject, "file");
    }

    @Override
    public final String getFile() {
        return this.file;
    }
}
