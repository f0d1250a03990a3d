// Stand-in for Realm's io.realm.internal.OsSchemaInfo (Realm's AAR is native-only): the object schemas of one realm.
package io.realm.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class OsSchemaInfo {
    public final long nativePtr;

    private final List<OsObjectSchemaInfo> objectSchemas;

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemas) {
        this.objectSchemas = new ArrayList<>(objectSchemas);
        // The handle only keys this Java object in a process-wide map; nothing native is created,
        // unlike Realm.
        this.nativePtr = NativeHandles.register(this);
    }

    public static long nativeGetObjectSchemaInfo(long nativePtr, String className) {
        for (OsObjectSchemaInfo info : NativeHandles.<OsSchemaInfo>get(nativePtr).objectSchemas) {
            if (info.className.equals(className)) {
                return info.nativePtr;
            }
        }
        throw new IllegalStateException("Class '" + className + "' is not in the schema.");
    }
}
