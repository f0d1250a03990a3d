/*
 * Waits for the contact and lead id sets that two separate fetches deliver, and hands both to one
 * callback. Each call stores its set under a lock, so results arriving on different threads cannot
 * interleave. The callback fires as soon as both sets are non-null.
 */
package com.evleno.crm.salesforce;

import java.util.HashSet;

import app.SyncManager;

final class ContactAndLeadIdsCollector implements SyncManager.IdsListener {

    private SalesforceController controller;
    private SalesforceController.IdsCallback listener;
    private HashSet<String> contactIds;
    private HashSet<String> leadIds;

    ContactAndLeadIdsCollector(SalesforceController controller, SalesforceController.IdsCallback listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onIdsReceived(String triggeringType, HashSet<String> ids) {
        synchronized (this) {
            if (triggeringType.equals("Contact")) {
                contactIds = ids;
            } else if (triggeringType.equals("Lead")) {
                leadIds = ids;
            }
            if (contactIds != null && leadIds != null) {
                listener.onIdsLoaded(contactIds, leadIds);
            }
        }
    }
}
