/*
 * Immutable event that carries an integer failure type, set once in the constructor.
 */
package com.evleno.personalcontent.events;

public class SyncPersonalContentFailedEvent {
    private final int type;

    public SyncPersonalContentFailedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
