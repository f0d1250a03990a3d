// Stand-in for Realm's io.realm.RealmFieldType (Realm's AAR is native-only): the column types the models use.
package io.realm;

public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING
}
