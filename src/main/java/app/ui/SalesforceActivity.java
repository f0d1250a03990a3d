package app.ui;

import com.evleno.crm.model.CrmSimpleContact;

/**
 * A Salesforce task that logs a share: who received it (WhoId), the opportunity it belongs to
 * (WhatId) and its text; sent by TaskCreateCall.
 */
public final class SalesforceActivity {
    public static final Factory FACTORY = new Factory();

    public String whoId;
    public String whatId;
    public String subject;
    public long activityDate;
    public String description;
    public String status;
    public String priority = "Normal";
    public String type = "Email";

    public static final class Factory {
        private Factory() {
        }

        /** A task dated when the share ended, linked to the contact's CRM record when given. */
        public SalesforceActivity create(String title, long startTime, long endTime, String description,
                                         String status, String ownerId, CrmSimpleContact contact) {
            SalesforceActivity activity = new SalesforceActivity();
            activity.subject = title;
            activity.activityDate = endTime > 0 ? endTime : startTime;
            activity.description = description;
            activity.status = status;
            activity.whoId = contact != null ? contact.getCrmId() : null;
            return activity;
        }
    }
}
