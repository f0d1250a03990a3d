package app.ui;

import java.util.HashMap;
import java.util.Map;

import io.realm.RealmFieldType;
import io.realm.internal.Property;

/**
 * Column indices of one model class, by field name.
 */
public abstract class ColumnInfo {

    /** Column index and type of one field. */
    public static final class ColumnDetails {
        public final long columnIndex;
        public final RealmFieldType columnType;

        public ColumnDetails(Property property) {
            this(Property.nativeGetColumnIndex(property.nativePtr), property.getType());
        }

        public ColumnDetails(long columnIndex, RealmFieldType columnType) {
            this.columnIndex = columnIndex;
            this.columnType = columnType;
        }
    }

    public final Map<String, ColumnDetails> indicesMap = new HashMap<>();

    /** Copies the indices of src into dst. */
    protected abstract void copy(ColumnInfo src, ColumnInfo dst);
}
