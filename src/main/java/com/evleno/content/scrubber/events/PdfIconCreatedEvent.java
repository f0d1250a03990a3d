/*
 * Immutable event carrying one output path, which page tiles compare against their own path.
 */
package com.evleno.content.scrubber.events;

public class PdfIconCreatedEvent {

    private final String outputPath;

    public PdfIconCreatedEvent(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
