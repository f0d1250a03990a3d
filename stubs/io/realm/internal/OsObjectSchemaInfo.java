// Stand-in for Realm's io.realm.internal.OsObjectSchemaInfo (Realm's AAR is native-only): the class name and persisted properties of one model class.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OsObjectSchemaInfo {
    public final long nativePtr;

    final String className;
    final List<Property> properties = new ArrayList<>();

    public OsObjectSchemaInfo(long nativePtr) {
        this.nativePtr = nativePtr;
        OsObjectSchemaInfo source = NativeHandles.get(nativePtr);
        this.className = source.className;
        this.properties.addAll(source.properties);
    }

    public OsObjectSchemaInfo(String className, byte unused) {
        this.className = className;
        this.nativePtr = NativeHandles.register(this);
    }

    public static long getNativePtr(OsObjectSchemaInfo info) {
        return info.nativePtr;
    }

    /** Adds the built properties; a property's column index is its position among the persisted ones. */
    public static void nativeAddProperties(long nativePtr, long[] persistedProperties, long[] computedProperties) {
        OsObjectSchemaInfo info = NativeHandles.get(nativePtr);
        for (long propertyPtr : persistedProperties) {
            Property property = NativeHandles.get(propertyPtr);
            // Column indices here are just the order of addition from 0, and computed properties
            // are ignored; in Realm the storage engine assigns indices and adds both kinds.
            property.columnIndex = info.properties.size();
            info.properties.add(property);
        }
    }

    public static long nativeGetProperty(long nativePtr, String propertyName) {
        for (Property property : NativeHandles.<OsObjectSchemaInfo>get(nativePtr).properties) {
            if (property.name.equals(propertyName)) {
                return property.nativePtr;
            }
        }
        throw new IllegalStateException("Property '" + propertyName + "' cannot be found.");
    }

    public String getClassName() {
        return className;
    }

    public List<Property> getProperties() {
        return properties;
    }

    /** Builder of an object schema: collects property handles until the schema is built. */
    public static final class Builder {
        public final String className;
        public long[] persistedPropertyPtrArray = new long[0];
        public long[] computedPropertyPtrArray = new long[0];
        public int persistedPropertyPtrCursor;
        public int computedPropertyPtrCursor;

        public Builder(String className) {
            this.className = className;
        }

        public Builder addPersistedProperty(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            // The array grows by one on each call, unlike Realm's builder, which is sized up front
            // from counts passed to its constructor.
            persistedPropertyPtrArray = Arrays.copyOf(persistedPropertyPtrArray, persistedPropertyPtrCursor + 1);
            persistedPropertyPtrArray[persistedPropertyPtrCursor++] = new Property(name, type, isPrimaryKey, isIndexed, isRequired).nativePtr;
            return this;
        }
    }
}
