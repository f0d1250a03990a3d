/*
 * Carries a personal channel compatibility value after a successful sync; its field can still be
 * changed.
 */
package com.evleno.sync.model;

public class SyncSucceededEvent {
    public int personalChannelCompatibility;
    public SyncSucceededEvent(int personalChannelCompatibility){
        this.personalChannelCompatibility = personalChannelCompatibility;
    }
}
