/*
 * Stores RealmAnnouncement objects as rows in a Realm table, with one realmGet$/realmSet$ pair per
 * field that reads or writes a single column through ProxyState. The column indices come from
 * RealmAnnouncementColumnInfo, which resolves each field by name in the native schema. A proxy
 * takes its realm, row, column info and flags from the thread-local BaseRealm.objectContext in
 * initialize(), so a caller fills that context, constructs the proxy and clears the context in a
 * finally block. Static methods bring data in from JSON objects, JSON streams and Java objects, or
 * write straight into native columns while recording row indices in a cache the caller supplies.
 * evlenoId is the primary key: the update and insert paths look rows up by it, and its setter
 * refuses changes once construction is over.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.evleno.announcements.model.RealmAnnouncement;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.ui.RealmAnnouncementRealmProxyInterface;
import app.ui.BaseRealm;
import app.ui.ProxyState;
import app.ui.RealmModel;
import app.ui.RealmObjectHelper;
import app.ui.RealmSchema;
import app.ui.ColumnInfo;
import app.ui.ManagedObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the model so a proxy can be used wherever a RealmAnnouncement is expected, and
 * implements ManagedObjectProxy so the static helpers below can reach its ProxyState and row.
 */
public class RealmAnnouncementRealmProxy extends RealmAnnouncement
        implements ManagedObjectProxy, RealmAnnouncementRealmProxyInterface {

    /**
     * Holds one native column index per persisted field, twelve in all. The constructor fills them
     * from the schema and copy mirrors them between instances.
     */
    static final class RealmAnnouncementColumnInfo extends ColumnInfo {
        /**
         * These are column positions in the RealmAnnouncement table, not row positions; every
         * getter, setter and insert path passes them to Row or Table calls.
         */
        long evlenoIdIndex;
        long typeIndex;
        long sentAtIndex;
        long readAtIndex;
        long createdAtIndex;
        long contentIndex;
        long channelIdIndex;
        long channelNameIndex;
        long sendByIndex;
        long commentMessageIndex;
        long shouldUpdateContentIndex;
        long subjectIndex;

        /**
         * Reads the "RealmAnnouncement" object schema from schemaInfo. For each field it fetches
         * the Property by name, registers ColumnDetails under the same name in indicesMap and
         * stores the property's column index in the matching field. The lookup is by string, so
         * these names must match those in createExpectedObjectSchemaInfo and FIELD_NAMES exactly.
         */
        RealmAnnouncementColumnInfo(OsSchemaInfo schemaInfo) {
            OsObjectSchemaInfo objectSchemaInfo = new OsObjectSchemaInfo(OsSchemaInfo.nativeGetObjectSchemaInfo(schemaInfo.nativePtr,
                    "RealmAnnouncement"));
            Property evlenoIdProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "evlenoId"));
            indicesMap.put("evlenoId", new ColumnInfo.ColumnDetails(evlenoIdProperty));
            this.evlenoIdIndex = Property.nativeGetColumnIndex(evlenoIdProperty.nativePtr);
            Property typeProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "type"));
            indicesMap.put("type", new ColumnInfo.ColumnDetails(typeProperty));
            this.typeIndex = Property.nativeGetColumnIndex(typeProperty.nativePtr);
            Property sentAtProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "sentAt"));
            indicesMap.put("sentAt", new ColumnInfo.ColumnDetails(sentAtProperty));
            this.sentAtIndex = Property.nativeGetColumnIndex(sentAtProperty.nativePtr);
            Property readAtProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "readAt"));
            indicesMap.put("readAt", new ColumnInfo.ColumnDetails(readAtProperty));
            this.readAtIndex = Property.nativeGetColumnIndex(readAtProperty.nativePtr);
            Property createdAtProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "createdAt"));
            indicesMap.put("createdAt", new ColumnInfo.ColumnDetails(createdAtProperty));
            this.createdAtIndex = Property.nativeGetColumnIndex(createdAtProperty.nativePtr);
            Property contentProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "content"));
            indicesMap.put("content", new ColumnInfo.ColumnDetails(contentProperty));
            this.contentIndex = Property.nativeGetColumnIndex(contentProperty.nativePtr);
            Property channelIdProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "channelId"));
            indicesMap.put("channelId", new ColumnInfo.ColumnDetails(channelIdProperty));
            this.channelIdIndex = Property.nativeGetColumnIndex(channelIdProperty.nativePtr);
            Property channelNameProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "channelName"));
            indicesMap.put("channelName", new ColumnInfo.ColumnDetails(channelNameProperty));
            this.channelNameIndex = Property.nativeGetColumnIndex(channelNameProperty.nativePtr);
            Property sendByProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "sendBy"));
            indicesMap.put("sendBy", new ColumnInfo.ColumnDetails(sendByProperty));
            this.sendByIndex = Property.nativeGetColumnIndex(sendByProperty.nativePtr);
            Property commentMessageProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "commentMessage"));
            indicesMap.put("commentMessage", new ColumnInfo.ColumnDetails(commentMessageProperty));
            this.commentMessageIndex = Property.nativeGetColumnIndex(commentMessageProperty.nativePtr);
            Property shouldUpdateContentProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "shouldUpdateContent"));
            indicesMap.put("shouldUpdateContent", new ColumnInfo.ColumnDetails(shouldUpdateContentProperty));
            this.shouldUpdateContentIndex = Property.nativeGetColumnIndex(shouldUpdateContentProperty.nativePtr);
            Property subjectProperty = new Property(OsObjectSchemaInfo.nativeGetProperty(objectSchemaInfo.nativePtr, "subject"));
            indicesMap.put("subject", new ColumnInfo.ColumnDetails(subjectProperty));
            this.subjectIndex = Property.nativeGetColumnIndex(subjectProperty.nativePtr);
        }

        /**
         * Copies all twelve indices from src into dst. Both arguments must be
         * RealmAnnouncementColumnInfo, or the casts throw ClassCastException. A new field needs a
         * line here as well, or dst keeps its earlier index for that field; this override does not
         * touch indicesMap.
         */
        @Override
        protected final void copy(ColumnInfo src, ColumnInfo dst) {
            final RealmAnnouncementColumnInfo srcInfo = (RealmAnnouncementColumnInfo) src;
            final RealmAnnouncementColumnInfo dstInfo = (RealmAnnouncementColumnInfo) dst;
            dstInfo.evlenoIdIndex = srcInfo.evlenoIdIndex;
            dstInfo.typeIndex = srcInfo.typeIndex;
            dstInfo.sentAtIndex = srcInfo.sentAtIndex;
            dstInfo.readAtIndex = srcInfo.readAtIndex;
            dstInfo.createdAtIndex = srcInfo.createdAtIndex;
            dstInfo.contentIndex = srcInfo.contentIndex;
            dstInfo.channelIdIndex = srcInfo.channelIdIndex;
            dstInfo.channelNameIndex = srcInfo.channelNameIndex;
            dstInfo.sendByIndex = srcInfo.sendByIndex;
            dstInfo.commentMessageIndex = srcInfo.commentMessageIndex;
            dstInfo.shouldUpdateContentIndex = srcInfo.shouldUpdateContentIndex;
            dstInfo.subjectIndex = srcInfo.subjectIndex;
        }
    }

    /**
     * Both fields are set by initialize(), not by the constructor.
     */
    private RealmAnnouncementColumnInfo columnInfo;
    /**
     * Every accessor dereferences proxyState for the realm, row and construction flags, so
     * accessors can only run after initialize() has set it.
     */
    private ProxyState<RealmAnnouncement> proxyState;

    RealmAnnouncementRealmProxy() {
        // Construction is over: clear the flag and the excluded field list.
        proxyState.underConstruction = false;
        proxyState.excludeFields = null;
    }

    /**
     * Runs its body at most once: a second call returns early because proxyState is already set.
     * It copies realm, row, column info, acceptDefaultValue and excludeFields from the
     * thread-local BaseRealm.objectContext, so that context must be filled on this thread first.
     * createOrUpdateUsingJsonObject and copyOrUpdate fill it just before constructing a proxy and
     * reset it in finally.
     */
    @Override
    public final void initialize() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (RealmAnnouncementColumnInfo) context.columnInfo;
        this.proxyState = new ProxyState<RealmAnnouncement>(this);
        proxyState.realm = context.realm;
        proxyState.row = context.row;
        proxyState.acceptDefaultValue = context.acceptDefaultValue;
        proxyState.excludeFields = context.excludeFields;
    }

    /**
     * Every getter calls checkIfValid on the realm before touching the row, then reads the column
     * at the index cached in columnInfo.
     */
    @Override
    @SuppressWarnings("cast")
    public final String realmGet$evlenoId() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.evlenoIdIndex);
    }

    /**
     * The key cannot be changed through a proxy. During construction the value is ignored, because
     * the row already received its key from createObjectInternal or createRowWithPrimaryKey. After
     * construction the setter always throws once checkIfValid has run.
     */
    @Override
    public final void realmSet$evlenoId(String value) {
        if (proxyState.underConstruction) {
            // The primary key is set when the object is created.
            return;
        }
        proxyState.realm.checkIfValid();
        throw new RealmException("Primary key field 'evlenoId' cannot be changed after object was created.");
    }

    /**
     * The column is read as a long and narrowed to int before boxing, so a stored value outside
     * the int range wraps; for example, 4294967297 comes back as 1. The boxed result is never
     * null, since getLong returns a primitive.
     */
    @Override
    public final Integer realmGet$type() {
        proxyState.realm.checkIfValid();
        return (int) proxyState.row.getLong(columnInfo.typeIndex);
    }

    @Override
    public final void realmSet$type(Integer value) {
        // While the construction flag is set, writes go through only when proxyState.acceptDefaultValue is true and
        // are dropped otherwise. The row is written directly with a last argument of true, where
        // the insert methods pass false.
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            // Null is rejected on both branches, matching the last schema flag set for type. Here
            // the check runs before the table or transaction state is examined.
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
            }
            final Table table = row.getTable();
            long rowIndex = row.getIndex();
            // outside a write transaction
            if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                Table.throwImmutable();
            }
            // value.longValue() widens the int, so any int such as -3 is stored exactly as -3L.
            Table.nativeSetLong(table.nativePtr, columnInfo.typeIndex, rowIndex, value.longValue(), true);
            return;
        }
        // Outside construction, row.setLong does the write. checkIfValid runs before the null
        // check, so an unusable realm is reported first even when value is null.
        proxyState.realm.checkIfValid();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'type' to null.");
        }
        proxyState.row.setLong(columnInfo.typeIndex, value.longValue());
    }

    /**
     * The (long) cast on getLong's result changes nothing. sentAt, readAt and createdAt share this
     * plain long read, with no null case.
     */
    @Override
    @SuppressWarnings("cast")
    public final long realmGet$sentAt() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.sentAtIndex);
    }

    /**
     * Has the same two branches as realmSet$type but no null check, because a primitive long
     * cannot be null. During construction with acceptDefaultValue false, a value such as 1000 is
     * dropped and the column keeps what the row was created with.
     */
    @Override
    public final void realmSet$sentAt(long value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            final Table table = row.getTable();
            long rowIndex = row.getIndex();
            if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                Table.throwImmutable();
            }
            Table.nativeSetLong(table.nativePtr, columnInfo.sentAtIndex, rowIndex, value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.sentAtIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final long realmGet$readAt() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.readAtIndex);
    }

    /**
     * Follows the same pattern as realmSet$sentAt; only the column index differs.
     */
    @Override
    public final void realmSet$readAt(long value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            final Table table = row.getTable();
            long rowIndex = row.getIndex();
            if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                Table.throwImmutable();
            }
            Table.nativeSetLong(table.nativePtr, columnInfo.readAtIndex, rowIndex, value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.readAtIndex, value);
    }

    /**
     * Reads the createdAt column as a long; for the string fields, by contrast, an unset column
     * can come back as null.
     */
    @Override
    @SuppressWarnings("cast")
    public final long realmGet$createdAt() {
        proxyState.realm.checkIfValid();
        return (long) proxyState.row.getLong(columnInfo.createdAtIndex);
    }

    /**
     * During construction the write goes straight to Table.nativeSetLong with a last argument of
     * true. After construction it goes through row.setLong once the realm check passes.
     */
    @Override
    public final void realmSet$createdAt(long value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            final Table table = row.getTable();
            long rowIndex = row.getIndex();
            if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                Table.throwImmutable();
            }
            Table.nativeSetLong(table.nativePtr, columnInfo.createdAtIndex, rowIndex, value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setLong(columnInfo.createdAtIndex, value);
    }

    /**
     * Returns the stored string or null; the column's last schema flag is false, so null is a
     * legal stored value.
     */
    @Override
    @SuppressWarnings("cast")
    public final String realmGet$content() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.contentIndex);
    }

    /**
     * String setters branch on null. During construction, null goes to nativeSetNull after the
     * explicit transaction check, and a non-null value goes to Table.setString by row index. After
     * construction they use row.setNull or row.setString. An empty string "" therefore goes to the
     * string call and is not stored as null.
     */
    @Override
    public final void realmSet$content(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.contentIndex, rowIndex, true);
                return;
            }
            // This branch leaves any transaction check to Table.setString and does not repeat the
            // explicit one used in the null branch above.
            row.getTable().setString(columnInfo.contentIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.contentIndex);
            return;
        }
        proxyState.row.setString(columnInfo.contentIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final String realmGet$channelId() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.channelIdIndex);
    }

    /**
     * Uses the same null handling as realmSet$content, writing the channelId column instead.
     */
    @Override
    public final void realmSet$channelId(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.channelIdIndex, rowIndex, true);
                return;
            }
            row.getTable().setString(columnInfo.channelIdIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.channelIdIndex);
            return;
        }
        proxyState.row.setString(columnInfo.channelIdIndex, value);
    }

    /**
     * Reads channelName the same way as the other string getters, returning null when the column
     * holds null.
     */
    @Override
    @SuppressWarnings("cast")
    public final String realmGet$channelName() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.channelNameIndex);
    }

    /**
     * Follows the realmSet$content pattern: nullable, nativeSetNull or Table.setString during
     * construction, and row.setNull or row.setString afterwards.
     */
    @Override
    public final void realmSet$channelName(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.channelNameIndex, rowIndex, true);
                return;
            }
            row.getTable().setString(columnInfo.channelNameIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.channelNameIndex);
            return;
        }
        proxyState.row.setString(columnInfo.channelNameIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final String realmGet$sendBy() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.sendByIndex);
    }

    /**
     * Same shape as the other string setters; sendBy accepts null on every path.
     */
    @Override
    public final void realmSet$sendBy(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.sendByIndex, rowIndex, true);
                return;
            }
            row.getTable().setString(columnInfo.sendByIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.sendByIndex);
            return;
        }
        proxyState.row.setString(columnInfo.sendByIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final String realmGet$commentMessage() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.commentMessageIndex);
    }

    /**
     * Same null handling as the other string setters, against the commentMessage column.
     */
    @Override
    public final void realmSet$commentMessage(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.commentMessageIndex, rowIndex, true);
                return;
            }
            row.getTable().setString(columnInfo.commentMessageIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.commentMessageIndex);
            return;
        }
        proxyState.row.setString(columnInfo.commentMessageIndex, value);
    }

    /**
     * Read as a primitive boolean through getBoolean, so there is no null case, unlike the string
     * getters.
     */
    @Override
    @SuppressWarnings("cast")
    public final boolean realmGet$shouldUpdateContent() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.shouldUpdateContentIndex);
    }

    /**
     * Mirrors the long setters: during construction it writes through nativeSetBoolean with a last
     * argument of true, after the transaction check; afterwards it calls row.setBoolean.
     */
    @Override
    public final void realmSet$shouldUpdateContent(boolean value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            final Table table = row.getTable();
            long rowIndex = row.getIndex();
            if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                Table.throwImmutable();
            }
            Table.nativeSetBoolean(table.nativePtr, columnInfo.shouldUpdateContentIndex, rowIndex, value, true);
            return;
        }
        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.shouldUpdateContentIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public final String realmGet$subject() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.subjectIndex);
    }

    /**
     * The last string setter; null clears the subject column in both branches.
     */
    @Override
    public final void realmSet$subject(String value) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (value == null) {
                final Table table = row.getTable();
                long rowIndex = row.getIndex();
                if (table.sharedRealm != null && !table.sharedRealm.isInTransaction()) {
                    Table.throwImmutable();
                }
                Table.nativeSetNull(table.nativePtr, columnInfo.subjectIndex, rowIndex, true);
                return;
            }
            row.getTable().setString(columnInfo.subjectIndex, row.getIndex(), value);
            return;
        }
        proxyState.realm.checkIfValid();
        if (value == null) {
            proxyState.row.setNull(columnInfo.subjectIndex);
            return;
        }
        proxyState.row.setString(columnInfo.subjectIndex, value);
    }

    /**
     * Built once when the class is initialized, before the FIELD_NAMES block below, because static
     * initializers run in textual order. getExpectedObjectSchemaInfo always returns this same
     * instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    private static final List<String> FIELD_NAMES;

    static {
        // Capacity 12 matches the field count; the order follows the schema builder and the column
        // info constructor.
        List<String> fieldNames = new ArrayList<String>(12);
        fieldNames.add("evlenoId");
        fieldNames.add("type");
        fieldNames.add("sentAt");
        fieldNames.add("readAt");
        fieldNames.add("createdAt");
        fieldNames.add("content");
        fieldNames.add("channelId");
        fieldNames.add("channelName");
        fieldNames.add("sendBy");
        fieldNames.add("commentMessage");
        fieldNames.add("shouldUpdateContent");
        fieldNames.add("subject");
        // Wrapped as unmodifiable, so callers of getFieldNames get a read-only view; add or remove
        // calls on it throw UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder =
                new OsObjectSchemaInfo.Builder("RealmAnnouncement");
        // Only evlenoId has the first flag set, and it is the key used for every lookup below.
        // The last flag is true for evlenoId, type, sentAt, readAt, createdAt and
        // shouldUpdateContent, none of which can be set to null through this proxy. It is false
        // for the string fields, whose setters accept null.
        builder.addPersistedProperty("evlenoId", RealmFieldType.STRING, true, true, true);
        // The middle flag is true only for evlenoId and type; all other fields have it false.
        builder.addPersistedProperty("type", RealmFieldType.INTEGER, false, true, true);
        builder.addPersistedProperty("sentAt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("readAt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("createdAt", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("content", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("channelId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("channelName", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("sendBy", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("commentMessage", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("shouldUpdateContent", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("subject", RealmFieldType.STRING, false, false, false);
        // -1 in either cursor is the marker written at the end of this method, so reaching this
        // check with that marker means the builder was already consumed.
        if (builder.persistedPropertyPtrCursor == -1 || builder.computedPropertyPtrCursor == -1) {
            throw new IllegalStateException("'OsObjectSchemaInfo.build()' has been called before on this object.");
        }
        // Creates the info for builder.className, then attaches every persisted and computed
        // property pointer gathered by addPersistedProperty in one native call.
        OsObjectSchemaInfo info = new OsObjectSchemaInfo(builder.className, (byte) 0);
        OsObjectSchemaInfo.nativeAddProperties(OsObjectSchemaInfo.getNativePtr(info), builder.persistedPropertyPtrArray, builder.computedPropertyPtrArray);
        // Resetting both cursors to -1 marks the builder as used, which the check above turns into
        // an IllegalStateException on any reuse.
        builder.persistedPropertyPtrCursor = -1;
        builder.computedPropertyPtrCursor = -1;
        return info;
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a new column info on each call, re-resolving all twelve indices from the given
     * schema.
     */
    public static RealmAnnouncementColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new RealmAnnouncementColumnInfo(schemaInfo);
    }

    /**
     * Returns the same table class name used by the column info constructor and the schema
     * builder.
     */
    public static String getSimpleClassName() {
        return "RealmAnnouncement";
    }

    /**
     * Returns the shared read-only list built in the static block; callers do not get a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns a managed object filled from json. With update set, a row found by evlenoId is
     * reused; otherwise a row is created with the JSON key. Only keys present in json are written,
     * so {"evlenoId":"a","sentAt":5} on an existing row changes only sentAt. Unknown keys are
     * ignored.
     */
    public static RealmAnnouncement createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // This empty list is passed to createObjectInternal, so no field is excluded when a new
        // row is created.
        final List<String> excludeFields = Collections.<String> emptyList();
        RealmAnnouncement obj = null;
        // With update set, an existing row is looked up by evlenoId. A JSON null key skips the
        // lookup, so a new object is created below instead.
        if (update) {
            Table table = realm.schema.getTable(RealmAnnouncement.class);
            RealmSchema schema = realm.schema;
            // Column info comes from schema.schemaCache, so the schema must already be populated;
            // otherwise the method throws before any lookup.
            if (schema.schemaCache == null) {
                throw new IllegalStateException("Attempt to use column index before set.");
            }
            RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
            long pkColumnIndex = columnInfo.evlenoIdIndex;
            // -1 means no matching row. It stays -1 when the JSON key is null, which sends control
            // to the creation path.
            long rowIndex = -1L;
            if (!json.isNull("evlenoId")) {
                String primaryKeyValue = json.getString("evlenoId");
                if (primaryKeyValue == null) {
                    throw new IllegalArgumentException("null is not supported");
                }
                rowIndex = Table.nativeFindFirstString(table.nativePtr, pkColumnIndex, primaryKeyValue);
            }
            // When a row is found, a proxy is built over it through the thread-local context. The
            // finally block resets every context field so that a later initialize() on this thread
            // cannot pick up this row.
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    UncheckedRow row = UncheckedRow.getByRowIndex(table.context, table, rowIndex);
                    RealmSchema rowSchema = realm.schema;
                    if (rowSchema.schemaCache == null) {
                        throw new IllegalStateException("Attempt to use column index before set.");
                    }
                    ColumnInfo rowColumnInfo = rowSchema.schemaCache.getColumnInfo(RealmAnnouncement.class);
                    List<String> rowExcludeFields = Collections.<String> emptyList();
                    // The proxy constructor picks up the row from this context.
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = rowColumnInfo;
                    // False here because the proxy wraps a row that already holds values.
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = rowExcludeFields;
                    obj = new io.realm.RealmAnnouncementRealmProxy();
                } finally {
                    objectContext.realm = null;
                    objectContext.row = null;
                    objectContext.columnInfo = null;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = null;
                }
            }
        }
        if (obj == null) {
            // Reached when update is false or no row matched. A missing key is rejected, but a key
            // that is present with a JSON null value creates an object whose primary key is null.
            if (!json.has("evlenoId")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'evlenoId'.");
            }
            if (json.isNull("evlenoId")) {
                obj = (io.realm.RealmAnnouncementRealmProxy) realm.createObjectInternal(RealmAnnouncement.class, null, true, excludeFields);
            } else {
                obj = (io.realm.RealmAnnouncementRealmProxy) realm.createObjectInternal(RealmAnnouncement.class, json.getString("evlenoId"), true, excludeFields);
            }
        }
        // From here on each field is written through the object's setters, so the same null checks
        // and transaction rules apply as for direct setter calls. A JSON null for type reaches
        // realmSet$type(null), which throws IllegalArgumentException.
        final RealmAnnouncementRealmProxyInterface objProxy = (RealmAnnouncementRealmProxyInterface) obj;
        if (json.has("type")) {
            if (json.isNull("type")) {
                objProxy.realmSet$type(null);
            } else {
                // json.getInt throws JSONException when the value cannot be read as an int, and
                // that exception propagates to the caller with earlier fields already written.
                objProxy.realmSet$type(json.getInt("type"));
            }
        }
        if (json.has("sentAt")) {
            if (json.isNull("sentAt")) {
                // Non-nullable long columns reject JSON null here rather than in the setter,
                // because a primitive long parameter has no null form.
                throw new IllegalArgumentException("Trying to set non-nullable field 'sentAt' to null.");
            } else {
                objProxy.realmSet$sentAt(json.getLong("sentAt"));
            }
        }
        if (json.has("readAt")) {
            if (json.isNull("readAt")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'readAt' to null.");
            } else {
                objProxy.realmSet$readAt(json.getLong("readAt"));
            }
        }
        if (json.has("createdAt")) {
            if (json.isNull("createdAt")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
            } else {
                objProxy.realmSet$createdAt(json.getLong("createdAt"));
            }
        }
        if (json.has("content")) {
            if (json.isNull("content")) {
                // For string fields a JSON null clears the column through the setter's null branch
                // instead of being skipped.
                objProxy.realmSet$content(null);
            } else {
                objProxy.realmSet$content(json.getString("content"));
            }
        }
        if (json.has("channelId")) {
            if (json.isNull("channelId")) {
                objProxy.realmSet$channelId(null);
            } else {
                objProxy.realmSet$channelId(json.getString("channelId"));
            }
        }
        if (json.has("channelName")) {
            if (json.isNull("channelName")) {
                objProxy.realmSet$channelName(null);
            } else {
                objProxy.realmSet$channelName(json.getString("channelName"));
            }
        }
        if (json.has("sendBy")) {
            if (json.isNull("sendBy")) {
                objProxy.realmSet$sendBy(null);
            } else {
                objProxy.realmSet$sendBy(json.getString("sendBy"));
            }
        }
        if (json.has("commentMessage")) {
            if (json.isNull("commentMessage")) {
                objProxy.realmSet$commentMessage(null);
            } else {
                objProxy.realmSet$commentMessage(json.getString("commentMessage"));
            }
        }
        // shouldUpdateContent is a primitive boolean, so JSON null is rejected the same way as for
        // the long fields.
        if (json.has("shouldUpdateContent")) {
            if (json.isNull("shouldUpdateContent")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'shouldUpdateContent' to null.");
            } else {
                objProxy.realmSet$shouldUpdateContent(json.getBoolean("shouldUpdateContent"));
            }
        }
        if (json.has("subject")) {
            if (json.isNull("subject")) {
                objProxy.realmSet$subject(null);
            } else {
                objProxy.realmSet$subject(json.getString("subject"));
            }
        }
        // Returns the filled object from whichever branch produced it.
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged RealmAnnouncement, then lets
     * copyToRealm store it; there is no update lookup on this path. As in the JSONObject path, the
     * key must appear but may be JSON null, since jsonHasPrimaryKey is set in both branches. A
     * null for sentAt, readAt, createdAt or shouldUpdateContent consumes the token and then
     * throws, leaving the reader inside the object.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static RealmAnnouncement createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        final RealmAnnouncement obj = new RealmAnnouncement();
        final RealmAnnouncementRealmProxyInterface objProxy = (RealmAnnouncementRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("evlenoId")) {
                // peek runs before reading because nextString on a NULL token would throw. For a
                // null value, skipValue consumes the token before the setter call so the reader
                // stays in step with the object.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$evlenoId(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$evlenoId(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("type")) {
                if (reader.peek() != JsonToken.NULL) {
                    // JsonReader.nextInt throws NumberFormatException for values that are not
                    // whole ints, such as 1.5.
                    objProxy.realmSet$type(reader.nextInt());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$type(null);
                }
            } else if (name.equals("sentAt")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sentAt(reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'sentAt' to null.");
                }
            } else if (name.equals("readAt")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$readAt(reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'readAt' to null.");
                }
            } else if (name.equals("createdAt")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$createdAt(reader.nextLong());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'createdAt' to null.");
                }
            } else if (name.equals("content")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$content(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$content(null);
                }
            } else if (name.equals("channelId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$channelId(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$channelId(null);
                }
            } else if (name.equals("channelName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$channelName(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$channelName(null);
                }
            } else if (name.equals("sendBy")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$sendBy(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$sendBy(null);
                }
            } else if (name.equals("commentMessage")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$commentMessage(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$commentMessage(null);
                }
            } else if (name.equals("shouldUpdateContent")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$shouldUpdateContent(reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'shouldUpdateContent' to null.");
                }
            } else if (name.equals("subject")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$subject(reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$subject(null);
                }
            } else {
                // Skips unknown names, including nested objects or arrays, as a whole through
                // skipValue.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The key check runs only after the whole object is read. A missing key therefore throws
        // after every other field was parsed, and nothing reaches the realm because copyToRealm
        // has not yet run.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'evlenoId'.");
        }
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed object for object. That is the object itself when a realm with the same
     * path already manages it; the cached result when this cache has seen it; an existing row
     * updated in place when update is true and the key matches; otherwise a new row created by
     * copy.
     */
    public static RealmAnnouncement copyOrUpdate(Realm realm, RealmAnnouncement object, boolean update, Map<RealmModel, ManagedObjectProxy> cache) {
        if (object instanceof ManagedObjectProxy && ((ManagedObjectProxy) object).realmGet$proxyState().realm != null) {
            final BaseRealm otherRealm = ((ManagedObjectProxy) object).realmGet$proxyState().realm;
            // Objects managed by a realm on another thread are rejected before the path
            // comparison, even when both realms use the same path.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                        " threads cannot be copied into this Realm instance.");
            }
            // The same getPath() value, which equals() compares as the path, means the object is already
            // in this realm and is returned unchanged.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps each source object to the managed proxy already produced for it, so a
        // source passed twice in one operation yields a single row.
        ManagedObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (RealmAnnouncement) cachedRealmObject;
        }
        RealmAnnouncement realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(RealmAnnouncement.class);
            RealmSchema schema = realm.schema;
            if (schema.schemaCache == null) {
                throw new IllegalStateException("Attempt to use column index before set.");
            }
            RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
            long pkColumnIndex = columnInfo.evlenoIdIndex;
            String primaryKeyValue = ((RealmAnnouncementRealmProxyInterface) object).realmGet$evlenoId();
            // In update mode the key must not be null. copy itself passes a null key on to
            // realm.createObjectInternal.
            if (primaryKeyValue == null) {
                throw new IllegalArgumentException("null is not supported");
            }
            long rowIndex = Table.nativeFindFirstString(table.nativePtr, pkColumnIndex, primaryKeyValue);
            // With no match, canUpdate becomes false and control falls through to copy, which
            // creates the row.
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    UncheckedRow row = UncheckedRow.getByRowIndex(table.context, table, rowIndex);
                    RealmSchema rowSchema = realm.schema;
                    if (rowSchema.schemaCache == null) {
                        throw new IllegalStateException("Attempt to use column index before set.");
                    }
                    ColumnInfo rowColumnInfo = rowSchema.schemaCache.getColumnInfo(RealmAnnouncement.class);
                    List<String> rowExcludeFields = Collections.<String> emptyList();
                    // The proxy constructor picks up the row from this context.
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = rowColumnInfo;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = rowExcludeFields;
                    realmObject = new io.realm.RealmAnnouncementRealmProxy();
                    // The proxy is cached before any field is copied, the same order copy uses.
                    cache.put(object, (ManagedObjectProxy) realmObject);
                } finally {
                    objectContext.realm = null;
                    objectContext.row = null;
                    objectContext.columnInfo = null;
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = null;
                }
            }
        }
        // For a found row, every field except the key is overwritten with the source's values,
        // string nulls included. A source whose type is null makes realmSet$type throw partway
        // through.
        if (canUpdate) {
            RealmAnnouncementRealmProxyInterface realmObjectTarget = (RealmAnnouncementRealmProxyInterface) realmObject;
            RealmAnnouncementRealmProxyInterface realmObjectSource = (RealmAnnouncementRealmProxyInterface) object;
            realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
            realmObjectTarget.realmSet$sentAt(realmObjectSource.realmGet$sentAt());
            realmObjectTarget.realmSet$readAt(realmObjectSource.realmGet$readAt());
            realmObjectTarget.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
            realmObjectTarget.realmSet$content(realmObjectSource.realmGet$content());
            realmObjectTarget.realmSet$channelId(realmObjectSource.realmGet$channelId());
            realmObjectTarget.realmSet$channelName(realmObjectSource.realmGet$channelName());
            realmObjectTarget.realmSet$sendBy(realmObjectSource.realmGet$sendBy());
            realmObjectTarget.realmSet$commentMessage(realmObjectSource.realmGet$commentMessage());
            realmObjectTarget.realmSet$shouldUpdateContent(realmObjectSource.realmGet$shouldUpdateContent());
            realmObjectTarget.realmSet$subject(realmObjectSource.realmGet$subject());
            return realmObject;
        }
        // Reached when update is false or no row had the source's key.
        return copy(realm, object, update, cache);
    }

    /**
     * Checks the cache first so that a source already copied in this operation is not created
     * twice. It then creates a row with the source's evlenoId through createObjectInternal, caches
     * it and copies the other eleven fields.
     */
    public static RealmAnnouncement copy(Realm realm, RealmAnnouncement newObject, boolean update, Map<RealmModel, ManagedObjectProxy> cache) {
        ManagedObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (RealmAnnouncement) cachedRealmObject;
        }
        RealmAnnouncement realmObject = realm.createObjectInternal(RealmAnnouncement.class, ((RealmAnnouncementRealmProxyInterface) newObject).realmGet$evlenoId(), false, Collections.<String>emptyList());
        // Caching comes before the field copies, so the mapping exists even if a later setter
        // throws.
        cache.put(newObject, (ManagedObjectProxy) realmObject);
        RealmAnnouncementRealmProxyInterface realmObjectSource = (RealmAnnouncementRealmProxyInterface) newObject;
        RealmAnnouncementRealmProxyInterface realmObjectCopy = (RealmAnnouncementRealmProxyInterface) realmObject;
        realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectCopy.realmSet$sentAt(realmObjectSource.realmGet$sentAt());
        realmObjectCopy.realmSet$readAt(realmObjectSource.realmGet$readAt());
        realmObjectCopy.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
        realmObjectCopy.realmSet$content(realmObjectSource.realmGet$content());
        realmObjectCopy.realmSet$channelId(realmObjectSource.realmGet$channelId());
        realmObjectCopy.realmSet$channelName(realmObjectSource.realmGet$channelName());
        realmObjectCopy.realmSet$sendBy(realmObjectSource.realmGet$sendBy());
        realmObjectCopy.realmSet$commentMessage(realmObjectSource.realmGet$commentMessage());
        realmObjectCopy.realmSet$shouldUpdateContent(realmObjectSource.realmGet$shouldUpdateContent());
        realmObjectCopy.realmSet$subject(realmObjectSource.realmGet$subject());
        return realmObject;
    }

    public static long insert(Realm realm, RealmAnnouncement object, Map<RealmModel, Long> cache) {
        // An object already managed by this realm, with the same getPath() value, is not rewritten; its
        // row index is returned. Managed objects from another realm are written by value, like
        // unmanaged ones.
        if (object instanceof ManagedObjectProxy && ((ManagedObjectProxy) object).realmGet$proxyState().realm != null && ((ManagedObjectProxy) object).realmGet$proxyState().realm.getPath().equals(realm.getPath())) {
            return ((ManagedObjectProxy) object).realmGet$proxyState().row.getIndex();
        }
        // Table and column info are looked up on every call, whereas the iterator overload fetches
        // them once for all objects.
        Table table = realm.schema.getTable(RealmAnnouncement.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchema schema = realm.schema;
        if (schema.schemaCache == null) {
            throw new IllegalStateException("Attempt to use column index before set.");
        }
        RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
        long pkColumnIndex = columnInfo.evlenoIdIndex;
        long rowIndex = -1L;
        String value = ((RealmAnnouncementRealmProxyInterface) object).realmGet$evlenoId();
        // A null key skips the lookup and goes straight to createRowWithPrimaryKey with null.
        if (value != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        } else {
            // An existing primary key is handed to Table.throwDuplicatePrimaryKeyException instead of being reused, which is what
            // insertOrUpdate does. If that call returns, the fields below are written into the
            // found row.
            Table.throwDuplicatePrimaryKeyException(value);
        }
        // The row index is cached before the fields are written.
        cache.put(object, rowIndex);
        // A null type and null strings are skipped, leaving the new row's initial value in place,
        // while primitive fields are always written. insertOrUpdate instead writes an explicit
        // null for each of them.
        Integer realmGetterTemp$type = ((RealmAnnouncementRealmProxyInterface) object).realmGet$type();
        if (realmGetterTemp$type != null) {
            // The Integer is unboxed and widened, so 3 is written as 3L, with false as the last
            // argument, as in every native write in the insert methods.
            Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGetterTemp$type, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.sentAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$sentAt(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.readAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$readAt(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.createdAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$createdAt(), false);
        String realmGetterTemp$content = ((RealmAnnouncementRealmProxyInterface) object).realmGet$content();
        if (realmGetterTemp$content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGetterTemp$content, false);
        }
        String realmGetterTemp$channelId = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelId();
        if (realmGetterTemp$channelId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.channelIdIndex, rowIndex, realmGetterTemp$channelId, false);
        }
        String realmGetterTemp$channelName = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelName();
        if (realmGetterTemp$channelName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.channelNameIndex, rowIndex, realmGetterTemp$channelName, false);
        }
        String realmGetterTemp$sendBy = ((RealmAnnouncementRealmProxyInterface) object).realmGet$sendBy();
        if (realmGetterTemp$sendBy != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sendByIndex, rowIndex, realmGetterTemp$sendBy, false);
        }
        String realmGetterTemp$commentMessage = ((RealmAnnouncementRealmProxyInterface) object).realmGet$commentMessage();
        if (realmGetterTemp$commentMessage != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, realmGetterTemp$commentMessage, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.shouldUpdateContentIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$shouldUpdateContent(), false);
        String realmGetterTemp$subject = ((RealmAnnouncementRealmProxyInterface) object).realmGet$subject();
        if (realmGetterTemp$subject != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.subjectIndex, rowIndex, realmGetterTemp$subject, false);
        }
        // Returns the row index that was created, the same value stored in cache for this object.
        return rowIndex;
    }

    /**
     * Inserts each object from the iterator. Objects already present as cache keys are skipped, so
     * an instance that appears twice is written once, and each written object maps to its row
     * index in cache. Every element is cast to RealmAnnouncement, so an element of another model
     * type throws ClassCastException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.schema.getTable(RealmAnnouncement.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchema schema = realm.schema;
        if (schema.schemaCache == null) {
            throw new IllegalStateException("Attempt to use column index before set.");
        }
        RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
        long pkColumnIndex = columnInfo.evlenoIdIndex;
        RealmAnnouncement object = null;
        while (objects.hasNext()) {
            object = (RealmAnnouncement) objects.next();
            if (!cache.containsKey(object)) {
                // Objects managed by a realm with the same path are recorded under their existing
                // row index and are not rewritten.
                if (object instanceof ManagedObjectProxy && ((ManagedObjectProxy) object).realmGet$proxyState().realm != null && ((ManagedObjectProxy) object).realmGet$proxyState().realm.getPath().equals(realm.getPath())) {
                    cache.put(object, ((ManagedObjectProxy) object).realmGet$proxyState().row.getIndex());
                    continue;
                }
                long rowIndex = -1L;
                String primaryKeyValue = ((RealmAnnouncementRealmProxyInterface) object).realmGet$evlenoId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    // A key that already exists goes to throwDuplicatePrimaryKeyException, as in
                    // the single-object insert.
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                // Nulls are skipped here exactly as in the single-object insert.
                Integer realmGetterTemp$type = ((RealmAnnouncementRealmProxyInterface) object).realmGet$type();
                if (realmGetterTemp$type != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGetterTemp$type, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.sentAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$sentAt(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.readAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$readAt(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.createdAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$createdAt(), false);
                String realmGetterTemp$content = ((RealmAnnouncementRealmProxyInterface) object).realmGet$content();
                if (realmGetterTemp$content != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGetterTemp$content, false);
                }
                String realmGetterTemp$channelId = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelId();
                if (realmGetterTemp$channelId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.channelIdIndex, rowIndex, realmGetterTemp$channelId, false);
                }
                String realmGetterTemp$channelName = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelName();
                if (realmGetterTemp$channelName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.channelNameIndex, rowIndex, realmGetterTemp$channelName, false);
                }
                String realmGetterTemp$sendBy = ((RealmAnnouncementRealmProxyInterface) object).realmGet$sendBy();
                if (realmGetterTemp$sendBy != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sendByIndex, rowIndex, realmGetterTemp$sendBy, false);
                }
                String realmGetterTemp$commentMessage = ((RealmAnnouncementRealmProxyInterface) object).realmGet$commentMessage();
                if (realmGetterTemp$commentMessage != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, realmGetterTemp$commentMessage, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.shouldUpdateContentIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$shouldUpdateContent(), false);
                String realmGetterTemp$subject = ((RealmAnnouncementRealmProxyInterface) object).realmGet$subject();
                if (realmGetterTemp$subject != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.subjectIndex, rowIndex, realmGetterTemp$subject, false);
                }
            }
        }
    }

    /**
     * Works like insert, except that a matching key reuses the existing row, and every column is
     * written including nulls. For example, if the row holds subject "old" and the object's
     * subject is null, nativeSetNull clears it.
     */
    public static long insertOrUpdate(Realm realm, RealmAnnouncement object, Map<RealmModel, Long> cache) {
        if (object instanceof ManagedObjectProxy && ((ManagedObjectProxy) object).realmGet$proxyState().realm != null && ((ManagedObjectProxy) object).realmGet$proxyState().realm.getPath().equals(realm.getPath())) {
            return ((ManagedObjectProxy) object).realmGet$proxyState().row.getIndex();
        }
        Table table = realm.schema.getTable(RealmAnnouncement.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchema schema = realm.schema;
        if (schema.schemaCache == null) {
            throw new IllegalStateException("Attempt to use column index before set.");
        }
        RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
        long pkColumnIndex = columnInfo.evlenoIdIndex;
        long rowIndex = -1L;
        String value = ((RealmAnnouncementRealmProxyInterface) object).realmGet$evlenoId();
        if (value != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, value);
        }
        // A new row is created only when no row matched, which includes every null key.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, value);
        }
        cache.put(object, rowIndex);
        Integer realmGetterTemp$type = ((RealmAnnouncementRealmProxyInterface) object).realmGet$type();
        if (realmGetterTemp$type != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGetterTemp$type, false);
        } else {
            // A null Integer is written as an explicit null, so any earlier type value in a reused
            // row is replaced.
            Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.sentAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$sentAt(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.readAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$readAt(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.createdAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$createdAt(), false);
        String realmGetterTemp$content = ((RealmAnnouncementRealmProxyInterface) object).realmGet$content();
        if (realmGetterTemp$content != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGetterTemp$content, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.contentIndex, rowIndex, false);
        }
        String realmGetterTemp$channelId = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelId();
        if (realmGetterTemp$channelId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.channelIdIndex, rowIndex, realmGetterTemp$channelId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.channelIdIndex, rowIndex, false);
        }
        String realmGetterTemp$channelName = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelName();
        if (realmGetterTemp$channelName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.channelNameIndex, rowIndex, realmGetterTemp$channelName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.channelNameIndex, rowIndex, false);
        }
        String realmGetterTemp$sendBy = ((RealmAnnouncementRealmProxyInterface) object).realmGet$sendBy();
        if (realmGetterTemp$sendBy != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.sendByIndex, rowIndex, realmGetterTemp$sendBy, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.sendByIndex, rowIndex, false);
        }
        String realmGetterTemp$commentMessage = ((RealmAnnouncementRealmProxyInterface) object).realmGet$commentMessage();
        if (realmGetterTemp$commentMessage != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, realmGetterTemp$commentMessage, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, false);
        }
        Table.nativeSetBoolean(tableNativePtr, columnInfo.shouldUpdateContentIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$shouldUpdateContent(), false);
        String realmGetterTemp$subject = ((RealmAnnouncementRealmProxyInterface) object).realmGet$subject();
        if (realmGetterTemp$subject != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.subjectIndex, rowIndex, realmGetterTemp$subject, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.subjectIndex, rowIndex, false);
        }
        // Returns either the reused row index or the new one.
        return rowIndex;
    }

    /**
     * Combines the bulk loop of insert with the overwrite rules of insertOrUpdate. Cached objects
     * are skipped, same-path managed objects are recorded by row index, and all others are written
     * in full with nulls cleared.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.schema.getTable(RealmAnnouncement.class);
        long tableNativePtr = table.getNativePtr();
        RealmSchema schema = realm.schema;
        if (schema.schemaCache == null) {
            throw new IllegalStateException("Attempt to use column index before set.");
        }
        RealmAnnouncementColumnInfo columnInfo = (RealmAnnouncementColumnInfo) schema.schemaCache.getColumnInfo(RealmAnnouncement.class);
        long pkColumnIndex = columnInfo.evlenoIdIndex;
        RealmAnnouncement object = null;
        while (objects.hasNext()) {
            object = (RealmAnnouncement) objects.next();
            if (!cache.containsKey(object)) {
                if (object instanceof ManagedObjectProxy && ((ManagedObjectProxy) object).realmGet$proxyState().realm != null && ((ManagedObjectProxy) object).realmGet$proxyState().realm.getPath().equals(realm.getPath())) {
                    cache.put(object, ((ManagedObjectProxy) object).realmGet$proxyState().row.getIndex());
                    continue;
                }
                long rowIndex = -1L;
                String primaryKeyValue = ((RealmAnnouncementRealmProxyInterface) object).realmGet$evlenoId();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                // Unlike the bulk insert, a found key is reused here instead of being passed to
                // throwDuplicatePrimaryKeyException.
                if (rowIndex == -1L) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Integer realmGetterTemp$type = ((RealmAnnouncementRealmProxyInterface) object).realmGet$type();
                if (realmGetterTemp$type != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.typeIndex, rowIndex, realmGetterTemp$type, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.typeIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.sentAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$sentAt(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.readAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$readAt(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.createdAtIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$createdAt(), false);
                String realmGetterTemp$content = ((RealmAnnouncementRealmProxyInterface) object).realmGet$content();
                if (realmGetterTemp$content != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.contentIndex, rowIndex, realmGetterTemp$content, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.contentIndex, rowIndex, false);
                }
                String realmGetterTemp$channelId = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelId();
                if (realmGetterTemp$channelId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.channelIdIndex, rowIndex, realmGetterTemp$channelId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.channelIdIndex, rowIndex, false);
                }
                String realmGetterTemp$channelName = ((RealmAnnouncementRealmProxyInterface) object).realmGet$channelName();
                if (realmGetterTemp$channelName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.channelNameIndex, rowIndex, realmGetterTemp$channelName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.channelNameIndex, rowIndex, false);
                }
                String realmGetterTemp$sendBy = ((RealmAnnouncementRealmProxyInterface) object).realmGet$sendBy();
                if (realmGetterTemp$sendBy != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.sendByIndex, rowIndex, realmGetterTemp$sendBy, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.sendByIndex, rowIndex, false);
                }
                String realmGetterTemp$commentMessage = ((RealmAnnouncementRealmProxyInterface) object).realmGet$commentMessage();
                if (realmGetterTemp$commentMessage != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, realmGetterTemp$commentMessage, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.commentMessageIndex, rowIndex, false);
                }
                Table.nativeSetBoolean(tableNativePtr, columnInfo.shouldUpdateContentIndex, rowIndex, ((RealmAnnouncementRealmProxyInterface) object).realmGet$shouldUpdateContent(), false);
                String realmGetterTemp$subject = ((RealmAnnouncementRealmProxyInterface) object).realmGet$subject();
                if (realmGetterTemp$subject != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.subjectIndex, rowIndex, realmGetterTemp$subject, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.subjectIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Returns null beyond maxDepth or for a null object. The cache maps each managed object to its
     * standalone copy and the shallowest depth at which that copy was filled. For example, an
     * object first reached at depth 2 gets a new copy with minDepth 2; at depth 3 the cached copy
     * is returned as is; at depth 1 the same copy is refilled and minDepth drops to 1.
     */
    public static RealmAnnouncement createDetachedCopy(RealmAnnouncement realmObject, int currentDepth, int maxDepth, Map<RealmModel, ManagedObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        ManagedObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        RealmAnnouncement standaloneObject;
        if (cachedObject == null) {
            standaloneObject = new RealmAnnouncement();
            cache.put(realmObject, new ManagedObjectProxy.CacheData<RealmModel>(currentDepth, standaloneObject));
        } else {
            if (currentDepth >= cachedObject.minDepth) {
                return (RealmAnnouncement) cachedObject.object;
            }
            standaloneObject = (RealmAnnouncement) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        // standaloneObject is a plain RealmAnnouncement, so these calls go to the model's own
        // setters, not the proxy setters above. This is why evlenoId can be copied here like any
        // other field.
        RealmAnnouncementRealmProxyInterface standaloneObjectProxy = (RealmAnnouncementRealmProxyInterface) standaloneObject;
        RealmAnnouncementRealmProxyInterface realmSource = (RealmAnnouncementRealmProxyInterface) realmObject;
        standaloneObjectProxy.realmSet$evlenoId(realmSource.realmGet$evlenoId());
        standaloneObjectProxy.realmSet$type(realmSource.realmGet$type());
        standaloneObjectProxy.realmSet$sentAt(realmSource.realmGet$sentAt());
        standaloneObjectProxy.realmSet$readAt(realmSource.realmGet$readAt());
        standaloneObjectProxy.realmSet$createdAt(realmSource.realmGet$createdAt());
        standaloneObjectProxy.realmSet$content(realmSource.realmGet$content());
        standaloneObjectProxy.realmSet$channelId(realmSource.realmGet$channelId());
        standaloneObjectProxy.realmSet$channelName(realmSource.realmGet$channelName());
        standaloneObjectProxy.realmSet$sendBy(realmSource.realmGet$sendBy());
        standaloneObjectProxy.realmSet$commentMessage(realmSource.realmGet$commentMessage());
        standaloneObjectProxy.realmSet$shouldUpdateContent(realmSource.realmGet$shouldUpdateContent());
        standaloneObjectProxy.realmSet$subject(realmSource.realmGet$subject());
        return standaloneObject;
    }

    /**
     * Returns "Invalid object" when RealmObjectHelper.isValid fails, before any getter would call
     * checkIfValid. Otherwise it prints all twelve fields in schema order as {name:value} pairs
     * inside "RealmAnnouncement = proxy[...]".
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObjectHelper.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmAnnouncement = proxy[");
        stringBuilder.append("{evlenoId:");
        stringBuilder.append(realmGet$evlenoId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentAt:");
        stringBuilder.append(realmGet$sentAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{readAt:");
        stringBuilder.append(realmGet$readAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{content:");
        // The ternary prints "null", the same text StringBuilder.append gives for a null String;
        // when the value is not null, the getter runs twice.
        stringBuilder.append(realmGet$content() != null ? realmGet$content() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{channelId:");
        stringBuilder.append(realmGet$channelId() != null ? realmGet$channelId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{channelName:");
        stringBuilder.append(realmGet$channelName() != null ? realmGet$channelName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sendBy:");
        stringBuilder.append(realmGet$sendBy() != null ? realmGet$sendBy() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{commentMessage:");
        stringBuilder.append(realmGet$commentMessage() != null ? realmGet$commentMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shouldUpdateContent:");
        stringBuilder.append(realmGet$shouldUpdateContent());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subject:");
        stringBuilder.append(realmGet$subject() != null ? realmGet$subject() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns the shared state that the static helpers use to reach this proxy's realm and row; it
     * stays null until initialize() has run.
     */
    @Override
    public final ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three values as equals: the realm's getPath() value, the table name and
        // the row index. Two proxies for the same row therefore hash and compare equal even though
        // they are distinct objects.
        String realmName = proxyState.realm.getPath();
        Table table = proxyState.row.getTable();
        String tableName = table.nativeGetName(table.nativePtr);
        long rowIndex = proxyState.row.getIndex();

        // Uses the usual 17 and 31 combination. The row index is folded by xoring its high and low
        // halves, so row 5 contributes 5 and row 4294967296 contributes 1.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only instances of this exact proxy class can be equal, so
        // a plain RealmAnnouncement never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmAnnouncementRealmProxy aRealmAnnouncement = (RealmAnnouncementRealmProxy)o;

        String path = proxyState.realm.getPath();
        String otherPath = aRealmAnnouncement.proxyState.realm.getPath();
        // Two null getPath() values count as equal here, matching the null handling in hashCode.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        // Both table names are read natively from each proxy's row, so two proxies over tables
        // with the same name in one realm path compare by row index alone.
        Table table = proxyState.row.getTable();
        String tableName = table.nativeGetName(table.nativePtr);
        Table otherTable = aRealmAnnouncement.proxyState.row.getTable();
        String otherTableName = otherTable.nativeGetName(otherTable.nativePtr);
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same realm path, same table name and same row index together identify the same stored
        // object.
        if (proxyState.row.getIndex() != aRealmAnnouncement.proxyState.row.getIndex()) return false;

        return true;
    }

}
