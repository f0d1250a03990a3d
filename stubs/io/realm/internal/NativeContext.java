// Stand-in for Realm's io.realm.internal.NativeContext (Realm's AAR is native-only): the context rows are created in.
package io.realm.internal;

public final class NativeContext {
}
