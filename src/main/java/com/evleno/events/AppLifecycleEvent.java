/*
 * Immutable event carrying one flag, becameActive, fixed at construction.
 */
package com.evleno.events;

public class AppLifecycleEvent {
    public final boolean becameActive;

    public AppLifecycleEvent(boolean becameActive) {
        this.becameActive = becameActive;
    }
}
