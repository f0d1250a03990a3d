/*
 * Abstract base for nodes of a personal channel tree, with shared state for id, name, type, URI,
 * parent URI and sort order. The state is filled either from a structure-table row by
 * readFromCursor or from a JSON node by readFromJson. It goes out again through toJson and
 * toContentValues. Subclasses add their own fields through the readExtraFromJson and
 * writeExtraToJson hooks, and supply an icon path through resolveIconPath. readFromJson and toJson
 * both need a logged-in user from SessionManager to build or strip the id prefix.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPUserInfo;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;

public abstract class BaseNode implements ChannelNode {

	protected Uri nodeUri;

	protected String id;

	protected String name;

	protected SPChannelNodeType nodeType;

	public int sortOrder;

	public Uri parentUri;

	/**
	 * Set only in readFromJson, from the subclass's resolveIconPath; a node read from a cursor
	 * leaves it null.
	 */
	private String iconPath;

	protected BaseNode() {

	}

	protected BaseNode(final Uri parent) {
		this.parentUri = parent;
	}

	@Override
	public String getHashMapId() {
		return id;
	}

	public void readFromCursor(final Cursor cursor) {
		id = CursorUtils.getString(cursor, "s_id");
		name = CursorUtils.getString(cursor, "s_name");
		final String type = CursorUtils.getString(cursor, "s_type");
		nodeType = SPChannelNodeType.create(type);
		nodeUri = Uri.parse(CursorUtils.getString(cursor, "s_uri"));
		sortOrder = CursorUtils.getInt(cursor, "s_sortorder");
	}

	public final void readFromJson(JsonObject node, MyChannel channel) {
		JsonObject data = node.getAsJsonObject("data");
		nodeType = SPChannelNodeType.create(JsonFields.getString(node, "type"));
		SPUserInfo user = SessionManager.getInstance().getUserInfo();
		// JSON ids carry the prefix personal_<userId>_<organisationId>_, and removing it
		// gives the local id. toJson adds the prefix back, so local "42" with 7 and 3 becomes
		// "personal_7_3_42".
		String baseId = "personal_"+user.userId+"_"+user.organisationId+"_";

		// An id that is already set, for example from an earlier readFromCursor, is kept, and the
		// JSON collectionItemId is ignored.
		if(TextUtils.isEmpty(id)) {
			String fullId = JsonFields.getString(data, "collectionItemId");
			// replace removes every occurrence of the prefix, not only a leading one; an id
			// without the prefix is kept whole.
			id = fullId.replace(baseId, "");
		}
		name = JsonFields.getString(data,  "name");
		// Requires parentUri from the Uri constructor; the no-argument constructor leaves it null.
		nodeUri = Uri.withAppendedPath(parentUri, id);
        // The hook runs before resolveIconPath and the name fallback, so an asset id read by a
        // subclass is available to both.
        readExtraFromJson(node, channel);
        this.iconPath = resolveIconPath(channel.pathManager);

        // If we do not have a name, use the display name instead.
        if (TextUtils.isEmpty(name) && hasAsset()) {
            // The display name is taken from the channel's file map by asset id, and only when
            // that file exists and its display name is not empty.
            ChannelFile file = channel.files.get(getAssetId());
            if (file != null && !TextUtils.isEmpty(file.getDisplayName())) {
                name = file.getDisplayName();
            }
        }
	}

	protected void readExtraFromJson(JsonObject node, MyChannel channel) {

	}

	/**
	 * Converts this node into its JSON representation.
	 */
	@SuppressLint("DefaultLocale")
	public final JsonObject toJson(MyChannel channel) {
	    JsonObject wrapper = new JsonObject();
		wrapper.addProperty("type", SPChannelNodeType.stringForPersonalContentItemType(nodeType));

		SPUserInfo user = SessionManager.getInstance().getUserInfo();
        JsonObject data = new JsonObject();
        // Builds the same prefix that readFromJson strips, so an id round-trips between local and
        // JSON form.
        data.addProperty("collectionItemId", String.format("personal_%d_%d_%s", user.userId, user.organisationId, id));
        data.addProperty("name", name);
        // Subclass fields are added to data before data is attached to the wrapper; a subclass may
        // also write to the wrapper itself.
        writeExtraToJson(wrapper, data, channel);
        wrapper.add("data", data);

		return wrapper;
    }

    protected void writeExtraToJson(JsonObject wrapper, JsonObject data, MyChannel channel) {

    }

    @Override
    public final void parse(final PathResolver pathResolver, final Uri target, final JsonObject node) {
        // Intentionally empty.
    }

    @Override
    public final String getName() {
        return name;
    }

    /**
     * Called once per readFromJson, after readExtraFromJson; the result is stored in iconPath.
     */
    protected abstract String resolveIconPath(PathManager pathManager);

    /**
     * Converts this {@link ChannelNode} into a {@link ContentValues} object for insertion into
     * the database.
     *
     * @param sortOrder The position of this node in its parent, before lexical sorting.
     */
    @Override
    public ContentValues toContentValues(int sortOrder) {
        ContentValues cvs = new ContentValues();
        // nodeUri and parentUri must both be set here, either by readFromCursor or by
        // readFromJson.
        cvs.put("s_uri", nodeUri.toString());
        cvs.put("s_id", id);
        cvs.put("s_parent", parentUri.toString());
        cvs.put("s_type", nodeType.name());
        cvs.put("s_name", name);
        final String profileId = ContentRouter.getProfileId(parentUri);
        cvs.put("s_profile_id", profileId);
        cvs.put("s_path_rep", "");
        cvs.put("s_sensitive", 0);
        cvs.put("s_label_hidden", 0);
        cvs.put("s_description", "");
        cvs.putNull("s_slug");
        // Stores the argument, not the sortOrder field read from the cursor.
        cvs.put("s_sortorder", sortOrder);
        // Base nodes store the empty string here; subclasses that override getAssetId store their
        // own id.
        cvs.put("s_asset_id", getAssetId());
        return cvs;
    }

    public String getAssetId() {
        return "";
    }

    public boolean hasAsset() {
        // With the base getAssetId this is false, so the display-name fallback in readFromJson
        // only applies to subclasses that return an asset id.
        return !TextUtils.isEmpty(getAssetId());
    }

    public final String getId() {
        return id;
    }

    @Override
    public final Uri getUri() {
        return nodeUri;
    }

}
