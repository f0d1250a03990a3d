// Stand-in for Realm's io.realm.Sort (Realm's AAR is native-only).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
