/*
 * Models a channel node for an uploaded file and adds an upload id to the fields of BaseNode. The
 * upload id is read from the s_upload_id column or from the JSON "fileUploadId" field. It is
 * written back under the same keys.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.evleno.personalcontent.model.structure.MyChannel;
import com.evleno.storage.PathManager;

public final class FileNode extends BaseNode {

	private String uploadId;

	public FileNode(final Uri parent) {
		super(parent);
	}

	@Override
	public void readFromCursor(final Cursor cursor) {
		super.readFromCursor(cursor);
		uploadId = CursorUtils.getString(cursor, "s_upload_id");
	}

	@Override
    protected final void readExtraFromJson(JsonObject node, MyChannel channel) {
        super.readExtraFromJson(node, channel);
        JsonObject data = node.getAsJsonObject("data");
        uploadId = JsonFields.getString(data, "fileUploadId");
    }
	
	@Override
	protected final void writeExtraToJson(JsonObject wrapper, JsonObject data, MyChannel channel) {
	    super.writeExtraToJson(wrapper, data, channel);
	    data.addProperty("fileUploadId", uploadId);
	}

    @Override
    protected final String resolveIconPath(PathManager pathManager) {
        // The icon path is keyed by the node id, because this class keeps the base getAssetId,
        // which returns an empty string.
        return pathManager.getPersonalFilePath(getId(), FileInfo.getFileExtension("icon.png"));
    }
	
	@Override
	public ContentValues toContentValues(int sortOrder) {
	    // Adds one column to the base values, so the upload id read in readFromCursor is written
	    // back on insert.
	    ContentValues cvs = super.toContentValues(sortOrder);
	    cvs.put("s_upload_id", uploadId);
	    return cvs;
	}

}
