// Stand-in for Realm's io.realm.internal.Property (Realm's AAR is native-only): one persisted field of an object schema.
package io.realm.internal;

import io.realm.RealmFieldType;

public final class Property {
    public final long nativePtr;

    final String name;
    final RealmFieldType type;
    final boolean primaryKey;
    final boolean indexed;
    final boolean required;
    /**
     * Stays -1 until the property is added to an object schema here; in Realm the storage engine
     * sets it.
     */
    long columnIndex = -1;

    public Property(long nativePtr) {
        this.nativePtr = nativePtr;
        Property source = NativeHandles.get(nativePtr);
        this.name = source.name;
        this.type = source.type;
        this.primaryKey = source.primaryKey;
        this.indexed = source.indexed;
        this.required = source.required;
        this.columnIndex = source.columnIndex;
    }

    Property(String name, RealmFieldType type, boolean primaryKey, boolean indexed, boolean required) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
        this.indexed = indexed;
        this.required = required;
        this.nativePtr = NativeHandles.register(this);
    }

    public static long nativeGetColumnIndex(long nativePtr) {
        return NativeHandles.<Property>get(nativePtr).columnIndex;
    }

    public String getName() {
        return name;
    }

    public RealmFieldType getType() {
        return type;
    }
}
