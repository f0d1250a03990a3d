/*
 * An immutable event object that carries one slow-connection flag, set at construction.
 */
package com.evleno.search.apis;

public class OfflineResultsShowingEvent {
    private boolean m_slowConnection;

    public OfflineResultsShowingEvent(boolean slowConnection) {
        m_slowConnection = slowConnection;
    }

    public boolean isSlowConnection() {
        return m_slowConnection;
    }
}
