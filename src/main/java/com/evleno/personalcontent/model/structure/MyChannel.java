/*
 * Holds the personal channel's state: a theme, a map of files keyed by id, a list of upload
 * records and a node tree under a PersonalProfileCollection root. loadFromDatabase fills this
 * state from four content-provider queries and then links nodes to their parents by uri. fromJson
 * fills the same parts from one JSON object, and toJson writes them back out. updateFromChannel
 * adopts another channel's theme only while the theme still uses defaults. Both it and fromJson
 * copy the theme's background and logo into the inherited fields, and collectContentValues
 * flattens the tree into rows.
 */
package com.evleno.personalcontent.model.structure;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evleno.R;
import com.evleno.enums.SPChannelNodeType;
import com.evleno.model.SPChannel;
import com.evleno.model.icons.SPIconBlueprint;
import com.evleno.model.icons.SPUpdateIconInfo;
import com.evleno.personalcontent.model.upload.FileUploadError;
import com.evleno.personalcontent.model.upload.FileUploadStatus;
import com.evleno.storage.PathManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import app.ui.AssetProvider;
import app.ui.BaseNode;
import app.ui.BrandingSettings;
import app.ui.ChannelContainer;
import app.ui.ChannelFile;
import app.ui.ChannelNode;
import app.ui.CursorUtils;
import app.ui.AssetNode;
import app.ui.FileNode;
import app.ui.FileUploadProvider;
import app.ui.HashMapIdProvider;
import app.ui.JsonFields;
import app.ui.Logger;
import app.ui.PersonalCollection;
import app.ui.PersonalProfileCollection;
import app.ui.PlainNode;
import app.ui.ProfileProvider;
import app.ui.MainApplication;
import app.ui.StructureProvider;
import app.ui.UploadRecord;

/**
 * In this class the loaders only put into files and add to fileUploads and never clear them, so
 * running both loaders, or one loader twice, merges the results.
 */
@SuppressLint("ParcelCreator")
public class MyChannel extends SPChannel {

    /** Basic path management
     *
     */
    public final PathManager pathManager;

    /** Root node of the channel structure
     *
     */
    public final PersonalCollection rootNode;

    /** files associated with this channel
     *
     */
    public final HashMap<String, ChannelFile> files;

    /** fileuploads associated with this channel
     *
     */
    private final ArrayList<UploadRecord> fileUploads;

    /**
     * if this channel's items are stale and need refreshing
     */
    public boolean stale;

    /** Schema version of the content. */
    public int schemaVersion;

    /** Date of retrieval or date coded in json . */
    public long date;

    /**
     * Read without null checks by getChannelId, toContentValues and both loaders, so it has to
     * stay non-null.
     */
    public BrandingSettings theme;

    /**
     * Starts stale with an empty tree and no files or uploads; the content stays empty until
     * loadFromDatabase or fromJson fills it.
     */
    public MyChannel(PathManager pathManager) {
        this.personal = true;
        // The same literal is the s_profile_id filter used when structure rows are read in
        // loadFromDatabase.
        this.id = "PersonalChannel";
        // Reads a string resource through the application singleton, so MainApplication must
        // already be available when a channel is built.
        this.name = MainApplication.getInstance().getResources().getString(R.string.menu_personal_profile);
        this.stale = true;
        this.pathManager = pathManager;
        this.rootNode = new PersonalProfileCollection();
        this.files = new HashMap<String, ChannelFile>();
        this.fileUploads = new ArrayList<UploadRecord>();
        this.schemaVersion = 2;
        // Milliseconds since the epoch, the same unit fromJson stores.
        this.date = System.currentTimeMillis();
        this.theme = new BrandingSettings();
    }

    /** Id of the channel the theme was taken from. */
    @Override
    public final String getChannelId() {
        // Reports the id recorded in the theme by updateFromChannel or by a loaded theme, not the
        // fixed id set in the constructor.
        return theme.sourceProfileIdentifier;
    }

    @Override
    public final ContentValues toContentValues() {
        // Adds the theme as JSON text under profile_theme, the same column the first query in
        // loadFromDatabase parses back.
        ContentValues values = super.toContentValues();
        values.put("profile_theme", theme.toJson().toString() );
        return values;
    }

    /** Reads up from the database
     *
     */
    public final void loadFromDatabase(Context context) {

        // Cleared up front, so the channel counts as fresh even when every query below fails and
        // is only logged.
        this.stale = false;

        Cursor cursor = null;

        // Each of the four reads has its own try block, so a failure keeps whatever that read had
        // already added and the next read still runs.
        try {
            cursor = context.getContentResolver().query(ProfileProvider.ALL_URI, null, "profile_id=?", new String[]{ getId() }, null);
            // Only the first matching profile row is used; with no row the theme keeps its current
            // values.
            if( cursor.moveToNext() ) {
                theme.loadFromJson( new JsonParser().parse( CursorUtils.getString( cursor, "profile_theme" ) ) );
            }
        }  catch( Exception e ) {
            Logger.warning(MyChannel.class.getSimpleName(), e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        try {
            cursor = context.getContentResolver().query(AssetProvider.personalUri, null, null, null, null);
            while (cursor.moveToNext() ) {
                ChannelFile file = new ChannelFile();
                file.readFromCursor(cursor);
                // Rows that fail isValid() are dropped. Rows with an existing id replace the
                // earlier entry.
                if (file.isValid()) {
                    files.put(file.getId(), file);
                }
            }
        }  catch( Exception e ) {
            Logger.warning(MyChannel.class.getSimpleName(), e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        try {
            // Each upload row is appended, so any records already in the list are kept.
            cursor = context.getContentResolver().query(FileUploadProvider.CONTENT_URI, null, null, null, null);
            while (cursor.moveToNext() ) {
                UploadRecord uploadRecord = new UploadRecord();
                uploadRecord.uploadId = CursorUtils.getString(cursor, "fu_id");
                uploadRecord.fileName = CursorUtils.getString(cursor, "fu_filename");
                uploadRecord.displayName = CursorUtils.getString(cursor, "fu_display_name");
                uploadRecord.ticketId = CursorUtils.getString(cursor, "fu_ticket_id");
                uploadRecord.ticketStatus = CursorUtils.getString(cursor, "fu_ticket_status");
                // valueOf throws on a missing name or one outside FileUploadStatus. Status is then
                // left unset and the row is still added.
                try {
                    uploadRecord.status = FileUploadStatus.valueOf( CursorUtils.getString(cursor, "fu_status" ) );
                } catch (IllegalArgumentException | NullPointerException e) {}
                uploadRecord.fileSize = CursorUtils.getLong( cursor, "fu_filesize" );
                // Converts the stored integer code back into a FileUploadError.
                uploadRecord.error = FileUploadError.create( CursorUtils.getInt( cursor, "fu_lastknown_error" ) );
                // A non-empty fu_json makes toJson write this raw text instead of the separate
                // fields.
                uploadRecord.json = CursorUtils.getString(cursor, "fu_json" );
                fileUploads.add(uploadRecord);
            }
        } catch( Exception e ) {
            Logger.warning(MyChannel.class.getSimpleName(), e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        // actually load the structure
        HashMap<Uri, BaseNode> mapped = new HashMap<Uri, BaseNode>();
        mapped.put( rootNode.getUri(), rootNode );
        try {
            cursor = context.getContentResolver().query( StructureProvider.COLLECTIONS_URI, null, "s_profile_id=?", new String[]{ "PersonalChannel" }, null);
            while (cursor.moveToNext()) {
                // A row that throws IllegalArgumentException while being built is skipped on its
                // own; any other exception ends the loop through the outer catch.
                try {
                    SPChannelNodeType type = SPChannelNodeType.create(CursorUtils.getString(cursor, "s_type"));
                    // The parsed s_parent value goes to the node constructor. readFromCursor then
                    // fills the rest, and the node is keyed by its own getUri().
                    Uri uri = Uri.parse(CursorUtils.getString(cursor, "s_parent"));

                    final BaseNode node;
                    // Collections become PersonalCollection, items become AssetNode, uploads
                    // become FileNode, and any other type becomes a PlainNode.
                    switch (type) {
                        case collection:
                            node = new PersonalCollection(uri);
                            break;
                        case item:
                            node = new AssetNode(uri);
                            break;
                        case upload:
                            node = new FileNode(uri);
                            break;
                        default:
                            node = new PlainNode(uri);
                    }

                    node.readFromCursor(cursor);
                    // A row whose uri equals an earlier key replaces that node in the map.
                    mapped.put(node.getUri(), node);
                } catch (IllegalArgumentException e) {}
            }
        }  catch( Exception e ) {
            Logger.warning(MyChannel.class.getSimpleName(), e.getMessage(), e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        // now build the tree structure
        Comparator comparator = new Comparator() {
            // Null sorts after everything, two BaseNodes compare by ascending sortOrder, and any
            // other pair counts as equal.
            @Override
            public int compare(Object object1, Object object2) {
                HashMapIdProvider provider1 = (HashMapIdProvider) object1;
                HashMapIdProvider provider2 = (HashMapIdProvider) object2;
                if(provider1 == null) {
                    return (provider2 == null) ? 0 : 1;
                } else if(provider2 == null) {
                    return -1;
                }

                if( provider1 instanceof BaseNode && provider2 instanceof BaseNode ) {
                    BaseNode baseNode1 = (BaseNode) provider1 ;
                    BaseNode baseNode2 = (BaseNode) provider2 ;

                    // For example, sortOrder 2 against 5 gives -1, so the node with 2 is placed
                    // first; 5 against 5 gives 0.
                    return baseNode1.sortOrder < baseNode2.sortOrder ? -1 : baseNode1.sortOrder == baseNode2.sortOrder ? 0 : 1 ;
                }

                return ( 0 );
            }
        };
        // A node whose parentUri is not a key, or whose parent is not a PersonalCollection, stays
        // out of the tree. HashMap iteration order is arbitrary, so the sort after each add is
        // what sets the order of the children.
        for( BaseNode baseNode : mapped.values() ) {
            BaseNode parent = mapped.get(baseNode.parentUri);
            if( parent != null && parent instanceof PersonalCollection ) {
                ((PersonalCollection) parent).getChildren().add(baseNode);
                ((PersonalCollection) parent).getChildren().sort(comparator);
            }
        }
    }

    /** Sets the theme from the given channel. If usingDefaults is currently set the applied default folder icon is retrieved from iconInfo.
     *
     * @param channel Channel details.
     * @param updateIconInfo Icon info details.
     */
    public final void updateFromChannel(SPChannel channel, SPUpdateIconInfo updateIconInfo ) {

        // if we have not adjusted this theme and it is used as default theme
        if( theme.usingDefaults ) {
            // Cleared first, so later calls skip this block and only copy the theme fields below;
            // the first channel applied is the one that stays.
            theme.usingDefaults = false;
            theme.sourceProfileIdentifier= channel.getId();
            theme.backgroundImageId = channel.getBackground();
            theme.backgroundContentMode = channel.getBackgroundPosition();
            theme.logoImageId = channel.getLogo();
            theme.logoContentMode = channel.getLogoPosition();
            // Cleared, so no earlier fixed colour stays beside the copied background image.
            theme.fixedBackgroundColor = null;
            String objectType = SPChannelNodeType.collection.name();
            // The icon id comes from the first layer of the collection blueprint, when there is one.
            SPIconBlueprint blueprint = updateIconInfo.objectTypes.contains(objectType) ? updateIconInfo.blueprints.get(objectType) : null;
            // With no collection blueprint, the previous defaultFolderIconId is kept.
            if( blueprint != null ) {
                theme.defaultFolderIconId = blueprint.layers.get(0).file;
            }
        }

        // update associated fields
        background = theme.backgroundImageId;
        backgroundPosition = theme.backgroundContentMode;
        logo = theme.logoImageId;
        logoPosition = theme.logoContentMode;
    }

    /** Reads up page structure from a json source.
     *
     * @param jsonPediaUnit the page structure
     */
    @Override
    public final void fromJson(JsonElement jsonPediaUnit) {

        // Input that is not an object returns with nothing changed, and stale keeps its value.
        if (jsonPediaUnit == null || !jsonPediaUnit.isJsonObject()) {
            return;
        }
        JsonObject jsonChannelObject = (JsonObject)jsonPediaUnit;

        this.stale         = false;
        // The stored value is in seconds and is turned into milliseconds: 1500 becomes 1500000,
        // and a missing date gives 0.
        this.date          = JsonFields.getLong(jsonChannelObject, "date", 0L) * 1000;

        // All sections below are read from the nested content object, not from the top level.
        JsonObject jsonObject = jsonChannelObject.getAsJsonObject("content");
        theme.loadFromJson(jsonObject.get("theme"));

        // update associated fields
        background = theme.backgroundImageId;
        backgroundPosition = theme.backgroundContentMode;
        logo = theme.logoImageId;
        logoPosition = theme.logoContentMode;

        // A missing schemaversion gives 0, while toJson always writes 2.
        schemaVersion = JsonFields.getInt(jsonObject, "schemaversion", 0);

        // Each bad entry is logged and skipped alone. Entries are added to the existing map, so a
        // repeated id overwrites the earlier file.
        if( jsonObject.get("files").isJsonArray() ) {
            for( JsonElement filesElm : jsonObject.getAsJsonArray("files") ) {
                try {
                    ChannelFile file = new ChannelFile();
                    file.readFromJson(filesElm.getAsJsonObject());
                    files.put(file.getId(), file);
                } catch (Exception e) {
                    Logger.error(MyChannel.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        // An entry with an empty iconPath is read field by field. Any other entry is kept whole as
        // its JSON text, which toJson writes back unchanged.
        if( jsonObject.get("fileUploads").isJsonArray() ) {
            for( JsonElement fileUploadsElm : jsonObject.getAsJsonArray("fileUploads") ) {
                try {
                    UploadRecord uploadRecord = new UploadRecord();
                    JsonObject fileUploadsObject = fileUploadsElm.getAsJsonObject();
                    uploadRecord.uploadId = JsonFields.getString(fileUploadsObject, "id");
                    uploadRecord.fileSize = JsonFields.getLong(fileUploadsObject, "fileSize", 0L);
                    if( TextUtils.isEmpty( JsonFields.getString(fileUploadsObject, "iconPath"))) {
                        uploadRecord.fileName = JsonFields.getString(fileUploadsObject, "filePath");
                        uploadRecord.localPath = JsonFields.getString(fileUploadsObject, "assetId");
                        uploadRecord.displayName = JsonFields.getString(fileUploadsObject, "name");
                        uploadRecord.error = FileUploadError.create(JsonFields.getInt(fileUploadsObject, "lastKnownError", 0));
                        try {
                            // A status id that createFromId rejects leaves status unset while the
                            // rest of the record is still added.
                            uploadRecord.status = FileUploadStatus.createFromId(JsonFields.getInt(fileUploadsObject, "status", 0));
                        } catch (IllegalArgumentException e) {}
                        uploadRecord.ticketId = JsonFields.getString(fileUploadsObject, "ticketId");
                        uploadRecord.ticketStatus = JsonFields.getString(fileUploadsObject, "ticketStatus");
                    } else {
                        uploadRecord.json = fileUploadsObject.toString();
                    }
                    fileUploads.add( uploadRecord );
                } catch (Exception e) {
                    Logger.error(MyChannel.class.getSimpleName(), e.getMessage(), e);
                }
            }
        }

        // The JSON is read into the existing root, and this channel is passed along with it.
        if( jsonObject.get("rootNode").isJsonObject() ) {
            JsonObject rootNodeObject = jsonObject.getAsJsonObject("rootNode");
            rootNode.readFromJson(rootNodeObject, this);
        }

    }

    /** Writes the page structure to a Json object, for storage.
     *
     * @return the page structure as JSon
     */
    public final JsonObject toJson() {

        // Builds the object that fromJson reads from its content member. The schema version is
        // written as the constant 2, not from the schemaVersion field.
        JsonObject jsonObject = new JsonObject();

        JsonArray filesArray = new JsonArray();
        // Files come out in HashMap iteration order, not in the order they were loaded.
        for (ChannelFile file : files.values() ) {
            filesArray.add( file.toJson() );
        }
        jsonObject.add("files", filesArray);

        jsonObject.add("theme", theme.toJson() );

        jsonObject.add("rootNode", rootNode.toJson(this) );

        JsonArray fileUploadsArray = new JsonArray();
        for(UploadRecord uploadRecord : fileUploads) {
            JsonObject fileUploadRecord;
            // Records with stored text, from fu_json or from fromJson's whole-entry branch, are
            // re-parsed and written as stored. Their other fields are ignored here.
            if( !TextUtils.isEmpty(uploadRecord.json)) {
                fileUploadRecord = new JsonParser().parse(uploadRecord.json).getAsJsonObject();
            } else {
                fileUploadRecord = new JsonObject();
                fileUploadRecord.addProperty("id", uploadRecord.uploadId);
                fileUploadRecord.addProperty("fileSize", uploadRecord.fileSize);
                fileUploadRecord.addProperty("filePath", uploadRecord.fileName);
                fileUploadRecord.add("iconPath", null);
                fileUploadRecord.add("thumbPath", null);
                fileUploadRecord.addProperty("name", uploadRecord.displayName);
                // error is dereferenced without a check, so every field-built record needs a
                // non-null error.
                fileUploadRecord.addProperty("lastKnownError", uploadRecord.error.getId());
                // Left out when status is unset, for example after an unknown fu_status value or a
                // rejected status id.
                if( uploadRecord.status != null ) {
                    fileUploadRecord.addProperty("status", uploadRecord.status.id);
                }
                fileUploadRecord.addProperty("ticketId", uploadRecord.ticketId);
                fileUploadRecord.addProperty("ticketStatus", uploadRecord.ticketStatus);
            }
            fileUploadsArray.add(fileUploadRecord);
        }
        jsonObject.add("fileUploads", fileUploadsArray );

        jsonObject.addProperty("schemaversion", 2 );

        return (jsonObject);
    }

    /** Collects all content values for child nodes. */
    public final void collectContentValues(ChannelContainer parent, ArrayList<ContentValues> values) {

        // The index restarts at 0 for each container, so it gives a node's position among its
        // siblings. For example, a root holding collection A (containing B) and item C gives the
        // rows A(0), B(0), C(1).
        int nodeIndex = 0;
        for( ChannelNode targetNode : parent.getChildren() ) {

            values.add( targetNode.toContentValues(nodeIndex++) );
            // A collection's own row is added before its children are walked, so the rows come out
            // in depth-first pre-order.
            if( targetNode instanceof PersonalCollection ) {
                collectContentValues((ChannelContainer) targetNode, values);
            }
        }

    }
}
