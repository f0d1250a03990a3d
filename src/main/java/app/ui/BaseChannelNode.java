/*
 * Holds the fields shared by channel nodes, fills them from one JSON object in parse, and writes
 * them as one row in toContentValues. parse is final and fixes the order of steps: first the
 * common fields and the resolved icon, then the node uri from buildUri, then the parseExtras hook,
 * and last the path of the parent uri. Subclasses change only the hook and buildUri. getFile
 * returns null here, so a base node writes a null asset id unless a subclass returns a file.
 */
package app.ui;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evleno.enums.SPChannelNodeType;

/**
 * Contains the properties that all channel nodes have in common. Nodes are parsed from JSON and stored as content
 * values.
 */
public abstract class BaseChannelNode implements ChannelNode {

    private Uri parentUri;

    protected Uri uri;

    private String id;

    private String name;

    protected String description;

    protected boolean labelHidden;

    private boolean sensitive;

    protected SPChannelNodeType nodeType;

    private String type;

    private String customIcon;

    private String slug;

    private String pathRep;

    @Override
    public final void parse(PathResolver pathResolver, Uri uri, JsonObject jsonObject) {
        this.id = JsonFields.getString(jsonObject, "id");
        this.parentUri = uri;
        this.name = JsonFields.getString(jsonObject, "name");
        this.description = JsonFields.getString(jsonObject, "description");
        JsonElement sensitiveElement;
        this.sensitive = (jsonObject != null && (sensitiveElement = jsonObject.get("sensitive")) != null && sensitiveElement instanceof JsonPrimitive) ? sensitiveElement.getAsBoolean() : false;
        boolean labelHidden = false;
        JsonElement jsonElement;
        if (jsonObject != null && (jsonElement = jsonObject.get("label-hidden")) != null && (jsonElement instanceof JsonPrimitive)) {
            labelHidden = jsonElement.getAsBoolean();
        }
        this.labelHidden = labelHidden;
        this.type = JsonFields.getString(jsonObject, "type");
        this.slug = JsonFields.getString(jsonObject, "slug");
        this.nodeType = SPChannelNodeType.create(this.type);
        // The icon is resolved before parseExtras runs because the base hook registers this
        // resolved name with the resolver.
        this.customIcon = pathResolver.resolveName(JsonFields.getString(jsonObject, "icon"));
        // buildUri receives the parent uri; the default appends the JSON id, so parent .../a with
        // id "b" gives .../a/b.
        this.uri = buildUri(uri, jsonObject);
        parseExtras(pathResolver, uri, jsonObject);

        // Derived from the parent uri, not from this node's own uri.
        this.pathRep = pathResolver.getPathFromUri(this.parentUri);
    }

    protected Uri buildUri(Uri uri, JsonObject jsonObject) {
        return Uri.withAppendedPath(uri, JsonFields.getString(jsonObject, "id"));
    }

    /**
     * An override that skips super.parseExtras leaves the custom icon unregistered.
     */
    protected void parseExtras(PathResolver pathResolver, Uri uri, JsonObject jsonObject) {

        // A non-empty custom icon is registered with the resolver as a file of the content.
        if (!StringUtils.isEmpty(this.customIcon)) {

            pathResolver.addFile(this.customIcon);
        }
    }

    @Override
    public ContentValues toContentValues(int sortOrder) {
        // parse must run first, because uri and parentUri are dereferenced here.
        ContentValues contentValues = new ContentValues();
        contentValues.put("s_uri", this.uri.toString());
        contentValues.put("s_id", getId());
        contentValues.put("s_parent", this.parentUri.toString());
        contentValues.put("s_type", getNodeType().name());
        contentValues.put("s_name", getName());
        contentValues.put("s_profile_id", ContentRouter.getProfileId(this.parentUri));
        contentValues.put("s_path_rep", this.pathRep);
        contentValues.put("s_sensitive", Integer.valueOf(this.sensitive ? 1 : 0));
        contentValues.put("s_label_hidden", Integer.valueOf(this.labelHidden ? 1 : 0));
        contentValues.put("s_description", this.description);
        contentValues.put("s_custom_icon", this.customIcon);
        contentValues.put("s_slug", getSlug());
        // The caller's position for this node, stored as given.
        contentValues.put("s_sortorder", Integer.valueOf(sortOrder));
        if (hasAsset()) {
            contentValues.put("s_asset_id", getFile());
        } else {
            contentValues.putNull("s_asset_id");
        }
        return contentValues;
    }

    /**
     * Decides whether toContentValues writes getFile or null as the asset id.
     */
    public boolean hasAsset() {
        return !TextHelper.isEmpty((CharSequence) getFile());
    }

    public String getFile() {
        return null;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    public String getSlug() {
        return this.slug;
    }

    /**
     * Keyed by the JSON id, the same value that getId returns.
     */
    @Override
    public String getHashMapId() {
        return this.id;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public SPChannelNodeType getNodeType() {
        return this.nodeType;
    }

    @Override
    public String toString() {
        return new StringBuilder("SPUpdateChannelNode [").append(this.id).append(",").append(this.name).append(",")
                .append(this.type).append(",").append(this.description).append("]").toString();
    }
}
