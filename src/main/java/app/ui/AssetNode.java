/*
 * Models a channel node that points at a file asset, holding the asset id and asset type. Both
 * come either from a database row in readFromCursor or from the JSON "data" object in
 * readExtraFromJson. writeExtraToJson sends them back out, and BaseNode uses the asset id for the
 * icon path and the s_asset_id column.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;

public final class AssetNode extends BaseNode {

    private String assetId;

    private String assetType;

    public AssetNode(final Uri parent) {
        super(parent);
    }

    @Override
    public void readFromCursor(final Cursor cursor) {
        super.readFromCursor(cursor);

        assetId = CursorUtils.getString(cursor, "s_asset_id");

        assetType = CursorUtils.getString(cursor, "asset_type");

        // Only a stored value of exactly 1 counts as personal; any other value replaces the stored
        // type with "reference".
        boolean personal = (CursorUtils.getInt(cursor, "asset_is_personal") == 1);
        if (!personal) {
            // Non-personal assets are treated as references.
            assetType = "reference";
        }
    }

    @Override
    protected final void readExtraFromJson(JsonObject node, MyChannel channel) {
        super.readExtraFromJson(node, channel);
        JsonObject data = node.getAsJsonObject("data");
        assetId = JsonFields.getString(data, "fileID");
        assetType = JsonFields.getString(data, "type");
    }

    @Override
    protected final void writeExtraToJson(JsonObject wrapper, JsonObject data, MyChannel channel) {
        super.writeExtraToJson(wrapper, data, channel);
        // Strip the extension if present.
        int extPos = assetId.indexOf(".");
        String distributionAssetId = assetId;
        // The cut is at the first dot, not the last, so "report.v2.pdf" is sent as "report"; an id
        // with no dot is sent unchanged.
        if (extPos >= 0) {
            distributionAssetId = distributionAssetId.substring(0, extPos);
        }
        data.addProperty("fileID", distributionAssetId);
        data.addProperty("type", assetType);
    }

    @Override
    public final String getAssetId() {
        return assetId;
    }

    @Override
    protected final String resolveIconPath(PathManager pathManager) {
        // BaseNode.readFromJson calls this after readExtraFromJson, so assetId has already been
        // read from the JSON at this point.
        return pathManager.getPersonalFilePath(getAssetId(), FileInfo.getFileExtension("icon.png"));
    }

}
