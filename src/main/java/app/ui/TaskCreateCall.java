/*
 * Builds a call that creates a Task record from an activity by copying its fields into request
 * parameters. The reply is not inspected, and parsing always yields TRUE.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evleno.crm.salesforce.SalesforceController;
import com.evleno.crm.salesforce.api.AbstractSalesforceCall;

import java.util.Date;

public final class TaskCreateCall extends AbstractSalesforceCall {
    @Override
    protected final String getApiPath() {
        return "sobjects/Task";
    }

    public TaskCreateCall(final SalesforceActivity activity) {
        super(1);
        // WhoId, WhatId and Type are sent only when non-empty; the other fields are sent as they
        // are.
        if (!TextUtils.isEmpty(activity.whoId)) params.put("WhoId", activity.whoId);
        final int maxSubjectLength = 255; String subject = activity.subject;
        // Subjects over 255 characters are cut to 251 and given "...", so a 300-character subject
        // becomes 254 characters. The subject must not be null, because its length is read.
        if (subject.length() > maxSubjectLength) subject = subject.substring(0, maxSubjectLength - 4) + "...";
        params.put("Subject", subject);
        final String activityDate = SalesforceController.Instances.instance.dateFormat.get().format(new Date(activity.activityDate));
        params.put("ActivityDate", activityDate);
        params.put("Description", activity.description);
        params.put("Status", activity.status);
        params.put("Priority", activity.priority);
        if (!TextUtils.isEmpty(activity.whatId)) params.put("WhatId", activity.whatId);
        if (!TextUtils.isEmpty(activity.type)) params.put("Type", activity.type);
    }

    @Override
    public final Boolean parseResponse(final Context context, final ApiResponse response) {
        return Boolean.TRUE;
    }
}
