/*
 * Immutable event that carries a current name together with a uri string, both fixed at
 * construction and read through plain getters.
 */
package com.evleno.personalcontent.events;

public class NameTappedEvent {
    private final String currentName;
    private final String uri;

    public NameTappedEvent(String currentName, String uri) {
        this.currentName = currentName;
        this.uri = uri;
    }

    public String getCurrentName() {
        return currentName;
    }

    public String getUri() {
        return uri;
    }

}
