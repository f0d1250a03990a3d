/*
 * Checked exception for a personal content schema version mismatch; it keeps both the local and
 * the remote version number, and it folds both into its message.
 */
package com.evleno.personalcontent.exceptions;

public class UnsupportedSchemaVersionException extends Exception {

    private final int localSchema; // Schema version that local is supporting
    private final int remoteSchema; // Schema version that remote provides

    public UnsupportedSchemaVersionException(int localSchema, int remoteSchema) {
        // The message names the remote version first; for example, remote 3 and local 2 give a
        // message ending in "Remote version:3, local version:2".
        super("Remove personal content schema not supported. Remote version:" + remoteSchema + ", local version:" + localSchema);
        this.localSchema = localSchema;
        this.remoteSchema = remoteSchema;
    }

    public int getLocalSchema() {
        return localSchema;
    }

    public int getRemoteSchema() {
        return remoteSchema;
    }
}
