/*
 * Immutable event that pairs a unique identifier with the path of a created preview.
 */
package com.evleno.icons;

public final class PreviewCreatedEvent {
    public final String uniqueIdentifier;
    public final String previewPath;

    public PreviewCreatedEvent(String uniqueIdentifier, String previewPath) {
        this.uniqueIdentifier = uniqueIdentifier;
        this.previewPath = previewPath;
    }
}
