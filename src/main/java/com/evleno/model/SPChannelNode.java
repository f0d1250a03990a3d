/*
 * Models one node of a channel tree, such as a folder, a link or a file-like item, together with
 * the Asset attached to it. constructFromCursor fills the fields from one database row, using the
 * column indexes held in a CollectionCursorModel. getContentValues maps most of those fields back
 * to column names for writing. writeToParcel and the Parcel constructor carry the full state,
 * asset included, between components. A node starts empty, with _id -1 and a blank Asset, and
 * hasAsset and canBeShared stay false until the empty flag is cleared. The uri is the key used for
 * hash-map lookups and for the unique asset id.
 */
package com.evleno.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import app.ui.AssetCursorBinder;
import android.text.TextUtils;

import com.evleno.content.asset.model.Asset;
import com.evleno.content.asset.model.AssetContainer;
import com.evleno.content.picker.model.ContentPickerItem;
import com.evleno.enums.SPChannelNodeType;

import java.io.Serializable;

import app.ui.CollectionCursorModel;
import app.ui.ContentRouter;
import app.ui.CursorUtils;
import app.ui.HashMapIdProvider;
import app.ui.TextHelper;

/**
 * Ordered by sortOrder through compareTo, while equals compares _id, uri, name and asset, so two
 * nodes with the same sort order compare as 0 without being equal.
 */
public class SPChannelNode
        implements Parcelable, HashMapIdProvider, Comparable<SPChannelNode>, Serializable, AssetContainer
{
    /**
     * Stays true until constructFromCursor runs or setEmpty(false) is called; while it is set,
     * hasAsset and canBeShared return false.
     */
    private boolean empty = true;

    private String uri;
    /**
     * The value -1 means no row id yet; getContentValues then leaves _id out of the map.
     */
    private long _id = -1;
    private String type;
    private String name;
    /**
     * Derived from name only in constructFromCursor, so a later setName call does not change it;
     * it is what getAssetDisplayName returns.
     */
    private String displayName;
    private String description;
    private String customIcon;
    private String websiteUrl;

    private boolean sensitive = false;
    private int sortOrder;
    private boolean isLabelHidden = false;
    private String uploadId;
    private String fileUploadName;
    private String fileUploadStatus;
    private Asset asset;
    /**
     * Computed from the uri while loading from a cursor; it travels through the Parcel but is not
     * written by getContentValues.
     */
    private boolean isPersonal = false;
    private String parent;
    private String id;
    private String channelId;
    private String channelName;
    private String slug;

    /**
     * Starts with a fresh Asset, so calls such as asset.getId() in getContentValues and hasAsset
     * have an object to work on for a node built without a cursor.
     */
    public SPChannelNode()
    {
        super();
        this.asset = new Asset();
    }

    public SPChannelNode(Cursor cursor, CollectionCursorModel model)
    {
        this();
        this.constructFromCursor(cursor, model);
    }

    @Override
    public String getHashMapId()
    {
        return uri;
    }

    /**
     * With a null model, a CollectionCursorModel is built from the cursor itself to find the
     * column indexes. The type column must hold the name of a SPChannelNodeType constant, since
     * valueOf throws IllegalArgumentException for any other string. The uri column is parsed for
     * the personal-channel check, so it is expected to be present.
     */
    public final void constructFromCursor(Cursor cursor, CollectionCursorModel model)
    {
        if (model == null)
        {
            model = new CollectionCursorModel(cursor);
        }
        // Cleared before any column is read, so the node counts as loaded even if a later read
        // throws.
        this.empty = false;
        this._id = CursorUtils.getLong(cursor, model.rowIdColumn);
        this.uri = CursorUtils.getString(cursor, model.uriColumn);
        this.type = CursorUtils.getString(cursor, model.typeColumn);
        this.name = CursorUtils.getString(cursor, model.nameColumn);
        switch (SPChannelNodeType.valueOf(this.type))
        {
            case item:
            case upload:
            case reference:
            case template:
                // file-like nodes show their name without the extension
                int extensionIndex = this.name != null ? this.name.lastIndexOf(".") : -1;
                // Cuts at the last dot. "report.final.pdf" gives "report.final", a name with no
                // dot stays whole, and ".notes" gives an empty display name. A null name for these
                // types stays null here and is filled by the empty-name fallback below.
                this.displayName = extensionIndex >= 0 ? this.name.substring(0, extensionIndex) : this.name;
                // Only the file-like types bind asset columns. Other types keep the blank Asset
                // from the constructor, which the empty-name fallback below then reads.
                AssetCursorBinder.bind(this.asset, cursor, model.assetCursor);
                break;
            default:
                this.displayName = this.name;
                break;
        }
        this.sortOrder = CursorUtils.getInt(cursor, model.sortOrderColumn);
        this.description = CursorUtils.getString(cursor, model.descriptionColumn);
        this.customIcon = CursorUtils.getString(cursor, model.customIconColumn);
        // Flags are stored as integers and only exactly 1 counts as true, so a stored 2 or -1
        // reads as false.
        this.sensitive = CursorUtils.getInt(cursor, model.sensitiveColumn) == 1;
        this.websiteUrl = CursorUtils.getString(cursor, model.websiteUrlColumn);
        this.uploadId = CursorUtils.getString(cursor, model.uploadIdColumn);
        this.fileUploadName = CursorUtils.getString(cursor, model.filenameColumn);
        this.fileUploadStatus = CursorUtils.getString(cursor, model.uploadStatusColumn);
        this.isLabelHidden = CursorUtils.getInt(cursor, model.labelHiddenColumn) == 1;
        this.parent = CursorUtils.getString(cursor, model.parentColumn);
        this.id = CursorUtils.getString(cursor, model.idColumn);
        this.channelId = CursorUtils.getString(cursor, model.profileIdColumn);
        this.channelName = CursorUtils.getString(cursor, model.profileNameColumn);
        this.slug = CursorUtils.getString(cursor, model.slugColumn);
        // Decided from the node's own uri, after all the columns have been read.
        this.isPersonal = ContentRouter.isPersonalChannel(Uri.parse(this.uri));

        // This fallback runs after displayName is set, so it sets displayName as well. The
        // fallback also depends on the asset filled above.
        if (TextUtils.isEmpty(this.name))
        {
            this.name = this.asset.getDisplayName();
            this.displayName = this.name;
        }

        // Copies the node's sensitive flag onto the asset so that both report the same value.
        if (this.asset != null)
        {
            this.asset.setSensitive(this.sensitive);
        }
    }

    /**
     * Builds a row keyed by s_-prefixed column names. displayName, fileUploadName,
     * fileUploadStatus, channelName and isPersonal are not written, and the asset contributes only
     * its id.
     */
    public final ContentValues getContentValues()
    {
        ContentValues map;

        map = new ContentValues();
        // _id is written only once it is set: 42 adds an _id entry, while the default -1 leaves it
        // out.
        if (this._id > -1)
        {
            map.put("_id", this._id);
        }
        map.put("s_uri", this.uri);
        map.put("s_type", this.type);
        map.put("s_name", this.name);
        map.put("s_sortorder", this.sortOrder);
        map.put("s_description", this.description);
        map.put("s_label_hidden", this.isLabelHidden ? 1 : 0);
        map.put("s_custom_icon", this.customIcon);
        map.put("s_sensitive", this.sensitive);
        map.put("s_website_url", this.websiteUrl);
        map.put("s_upload_id", this.uploadId);
        map.put("s_asset_id", this.asset.getId());
        map.put("s_id", this.id);
        map.put("s_parent", this.parent);
        map.put("s_profile_id", this.channelId);
        map.put("s_slug", this.slug);
        return map;
    }

    @Override
    public boolean equals(Object o)
    {
        if (super.equals(o))
        {
            return true;
        }
        if( o instanceof SPChannelNode)
        {
            SPChannelNode node = (SPChannelNode) o;
            return node._id == this._id    &&
                    TextHelper.contentEquals(node.uri, this.uri)   &&
                    TextHelper.contentEquals(node.name, this.name) &&
                    node.getAsset().equals(this.getAsset());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return (int) (this._id ^ (this._id >>> 32));
    }

    @Override
    public String getUniqueAssetId()
    {
        return this.uri;
    }

    @Override
    public String getAssetDisplayName()
    {
        return this.displayName;
    }

    @Override
    public ContentPickerItem createContentPickerItem()
    {
        return new ContentPickerItem(this);
    }

    @Override
    public String getUniqueContentPickerId()
    {
        return this.asset.getId();
    }

    public boolean hasAsset()
    {
        // True only for a loaded node whose asset has a non-empty id.
        return !this.empty && !TextHelper.isEmpty(this.asset.getId());
    }

    /**
     * All six conditions must hold: the node is loaded, its asset allows sharing and is not
     * expired, and its type is none of uri, collection, album or unknown.
     */
    public boolean canBeShared()
    {
        return !this.empty && this.asset.canShare() && !this.isLink()
                && !this.asset.isExpired() && !this.isFolder() && !TextHelper.contentEquals(this.type, SPChannelNodeType.unknown.name());
    }

    public boolean isLink()
    {
        return TextHelper.contentEquals(this.type, SPChannelNodeType.uri.name());
    }

    public boolean isFolder()
    {
        // Both collection and album types count as folders.
        return TextHelper.contentEquals(this.type, SPChannelNodeType.collection.name())
                || TextHelper.contentEquals(this.type, SPChannelNodeType.album.name());
    }

    public long get_id()
    {
        return _id;
    }

    public boolean isEmpty()
    {
        return empty;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getType()
    {
        return type;
    }

    public boolean isSensitive()
    {
        return sensitive;
    }

    public String getUri()
    {
        return uri;
    }

    public boolean isLabelHidden()
    {
        return isLabelHidden;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCustomIcon()
    {
        return customIcon;
    }

    public String getWebsiteUrl()
    {
        return websiteUrl;
    }

    public String getUploadId()
    {
        return uploadId;
    }

    public String getFileUploadName()
    {
        return fileUploadName;
    }

    public String getFileUploadStatus()
    {
        return fileUploadStatus;
    }

    public String getChannelId()
    {
        return channelId;
    }

    public String getChannelName()
    {
        return channelName;
    }

    public void setChannelId(String channelId)
    {
        this.channelId = channelId;
    }

    @Override
    public Asset getAsset()
    {
        return this.asset;
    }

    public boolean isPersonal()
    {
        return this.isPersonal;
    }

    @Override
    public int compareTo(SPChannelNode node)
    {
        // Orders by ascending sortOrder, and a null node counts as sort order -1. For example, 3
        // against 7 gives -1, 7 against 7 gives 0, and 0 against null gives 1.
        int compareTo = this.sortOrder < (node != null ? node.sortOrder : -1) ? -1 :
                this.sortOrder == (node != null ? node.sortOrder : -1) ? 0 :
                        1;

        return compareTo;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public void setEmpty(boolean empty)
    {
        // Lets a node built by hand count as loaded without reading a cursor.
        this.empty = empty;
    }

    public void set_id(long _id)
    {
        this._id = _id;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setCustomIcon(String customLogo)
    {
        this.customIcon = customLogo;
    }

    public void setWebsiteUrl(String websiteUrl)
    {
        this.websiteUrl = websiteUrl;
    }

    public void setSortOrder(int sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public void setSensitive(boolean sensitive)
    {
        this.sensitive = sensitive;
    }

    public void setUploadId(String uploadId)
    {
        this.uploadId = uploadId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public String getSlug()
    {
        return slug;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Values are read back by position, so this order must match the Parcel constructor
        // exactly. sensitive and slug come after the asset, out of declaration order.
        dest.writeByte(this.empty ? (byte) 1 : (byte) 0);
        dest.writeLong(this._id);
        dest.writeString(this.uri);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.description);
        dest.writeString(this.customIcon);
        dest.writeString(this.websiteUrl);
        dest.writeInt(this.sortOrder);
        dest.writeByte(this.isLabelHidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.uploadId);
        dest.writeString(this.fileUploadName);
        dest.writeString(this.fileUploadStatus);
        dest.writeByte(this.isPersonal ? (byte) 1 : (byte) 0);
        dest.writeString(this.parent);
        dest.writeString(this.id);
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeParcelable(this.asset, flags);
        dest.writeByte(this.sensitive ? (byte) 1 : (byte) 0);
        dest.writeString(this.slug);
    }

    protected SPChannelNode(Parcel in)
    {
        // Does not run the no-argument constructor, so every field, the asset included, comes only
        // from the parcel, read in writeToParcel's order.
        this.empty = in.readByte() != 0;
        this._id = in.readLong();
        this.uri = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.displayName = in.readString();
        this.description = in.readString();
        this.customIcon = in.readString();
        this.websiteUrl = in.readString();
        this.sortOrder = in.readInt();
        this.isLabelHidden = in.readByte() != 0;
        this.uploadId = in.readString();
        this.fileUploadName = in.readString();
        this.fileUploadStatus = in.readString();
        this.isPersonal = in.readByte() != 0;
        this.parent = in.readString();
        this.id = in.readString();
        this.channelId = in.readString();
        this.channelName = in.readString();
        // The asset is read with Asset's class loader, so the Parcel can find that class.
        this.asset = in.readParcelable(Asset.class.getClassLoader());
        this.sensitive = in.readByte() != 0;
        this.slug = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild nodes from a Parcel.
     */
    public static final Creator<SPChannelNode> CREATOR = new Creator<SPChannelNode>()
    {
        @Override
        public SPChannelNode createFromParcel(Parcel source)
        {
            return new SPChannelNode(source);
        }

        @Override
        public SPChannelNode[] newArray(int size)
        {
            return new SPChannelNode[size];
        }
    };


}
