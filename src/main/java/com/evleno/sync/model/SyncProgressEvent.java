/*
 * Immutable record of a sync state and its progress; the one-argument constructor sets progress to
 * 0.
 */
package com.evleno.sync.model;

public class SyncProgressEvent {

    public final int state;
    public final int progress;



    public SyncProgressEvent(int state) {
        this(state, 0);
    }



    public SyncProgressEvent(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
