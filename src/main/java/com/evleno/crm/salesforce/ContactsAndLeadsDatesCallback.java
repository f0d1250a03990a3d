/*
 * Turns the loaded id sets and the stored modification dates into Salesforce record queries. It
 * builds one Contact query and one Lead query from the newest dates, and sends both through the
 * controller with a shared finish listener. When both types have an oldest date above zero, it
 * sends a second pair with its own counter and listener. The controller and request code come from
 * the parent ids callback.
 */
package com.evleno.crm.salesforce;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.ui.SessionManager;
import app.SoqlBuilder;

final class ContactsAndLeadsDatesCallback implements SalesforceController.DatesCallback {
    private ContactsAndLeadsIdsCallback parent;
    private HashSet contactIds;
    private HashSet leadIds;

    ContactsAndLeadsDatesCallback(ContactsAndLeadsIdsCallback parent, HashSet contactIds, HashSet leadIds) {
        this.parent = parent;
        this.contactIds = contactIds;
        this.leadIds = leadIds;
    }

    @Override
    public final void onDatesLoaded(SalesforceController.ModifiedDateRange dates) {
        // Read once and reused for both pairs: when the organisation's crmService flag is on,
        // every query built below is prepared before build.
        boolean testEnabled = SessionManager.getInstance().getOrganisation().crmService.enabled;
        SalesforceController controller = parent.controller;
        int requestCode = parent.requestCode;
        long newestContactModified = dates.newestContactModified;
        HashSet contactIds2 = contactIds;
        long newestLeadModified = dates.newestLeadModified;
        HashSet leadIds2 = leadIds;
        SoqlBuilder.ObjectQuery contactQuery = new SoqlBuilder.ObjectQuery("Contact",
                contactIds2).withNewest(newestContactModified);
        SoqlBuilder.ObjectQuery leadQuery = new SoqlBuilder.ObjectQuery("Lead",
                leadIds2).withNewest(newestLeadModified);

        if (testEnabled) {
            contactQuery.prepare();
            leadQuery.prepare();
        }

        // One counter is shared by both newer-record requests, so their listener sees two
        // completions in total.
        AtomicInteger counter = new AtomicInteger(0);
        NewerRecordsFinishListener finishListener = new NewerRecordsFinishListener(controller, counter,
                requestCode);

        controller.enqueueRequest(contactQuery.build(), finishListener);
        controller.enqueueRequest(leadQuery.build(), finishListener);

        // A second pair of requests, bounded by the oldest stored modification dates.
        if (dates.oldestContactModified > 0 && dates.oldestLeadModified > 0) {
            // A date of zero means loadModifiedDates found no dated row of that type, so this pair
            // is sent only when both contacts and leads have one.
            controller = parent.controller;
            requestCode = parent.requestCode;
            long oldestContactModified = dates.oldestContactModified;
            HashSet contactIds3 = contactIds;
            long oldestLeadModified = dates.oldestLeadModified;
            HashSet leadIds3 = leadIds;
            SoqlBuilder.ObjectQuery oldContactQuery =
                    new SoqlBuilder.ObjectQuery("Contact", contactIds3)
                            .withOldest(oldestContactModified);
            SoqlBuilder.ObjectQuery oldLeadQuery =
                    new SoqlBuilder.ObjectQuery("Lead", leadIds3)
                            .withOldest(oldestLeadModified);

            if (testEnabled) {
                oldContactQuery.prepare();
                oldLeadQuery.prepare();
            }

            // A fresh counter lets the older pair count its own two completions, so it does not
            // push the newer pair's counter past 2.
            counter = new AtomicInteger(0);
            OlderRecordsFinishListener olderFinishListener =
                    new OlderRecordsFinishListener(controller, counter, requestCode);

            controller.enqueueRequest(oldContactQuery.build(), olderFinishListener);
            controller.enqueueRequest(oldLeadQuery.build(), olderFinishListener);
        }
    }
}
