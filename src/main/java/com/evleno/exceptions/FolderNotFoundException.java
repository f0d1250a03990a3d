package com.evleno.exceptions;

import app.ui.Preconditions;

public final class FolderNotFoundException extends Exception {

    /**
     * Prepares a folder not found exception.
     *  @param folderUri uri of the folder that could not be found
     */
    public FolderNotFoundException(String folderUri) {
        // No statement may come before super(...), so the check has to run inside a static helper
        // called in the argument.
        super(buildMessage(folderUri));
    }

    // The null check runs before the message is built.
    private static String buildMessage(String folderUri) {
        Preconditions.checkNotNull(folderUri, "folderUri");
        return "Unable to find folder with uri: " + folderUri;
    }
}
