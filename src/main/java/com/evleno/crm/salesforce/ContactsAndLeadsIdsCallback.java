/*
 * Receives both id sets from the collector and starts the controller's background task that loads
 * the stored modification date range. It passes itself along so the dates callback can reach the
 * controller and request code kept in its fields.
 */
package com.evleno.crm.salesforce;

import java.util.HashSet;

import app.ui.AsyncTaskExecutors;

final class ContactsAndLeadsIdsCallback implements SalesforceController.IdsCallback {

    final SalesforceController controller;
    final int requestCode;

    ContactsAndLeadsIdsCallback(SalesforceController controller, int requestCode) {
        this.controller = controller;
        this.requestCode = requestCode;
    }

    @Override
    public final void onIdsLoaded(HashSet<String> contactIds, HashSet<String> leadIds) {
        // Load the range of modified dates in the background.
        AsyncTaskExecutors.executeDefault(
                controller.new LoadModifiedDatesTask(new ContactsAndLeadsDatesCallback(this, contactIds,
                        leadIds)), new Void[0]);
    }
}
