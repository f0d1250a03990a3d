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

    public TaskCreateCall(final SalesforceActivity e) {
        super(1);
        // WhoId, WhatId and Type are sent only when non-empty. Description, Status and Priority
        // are always put, even when null.
        if (!TextUtils.isEmpty(e.whoId)) params.put("WhoId", e.whoId);
        final int m = 255; String s = e.subject;
        // Subjects over 255 characters are cut to 251 and get "...", so a 300-character subject
        // becomes 254.
        if (s.length() > m) s = s.substring(0, m - 4) + "...";
        params.put("Subject", s);
        // activityDate is taken as epoch milliseconds.
        final String d = SalesforceController.Instances.instance.dateFormat.get().format(new Date(e.activityDate));
        params.put("ActivityDate", d);
        params.put("Description", e.description);
        params.put("Status", e.status);
        params.put("Priority", e.priority);
        if (!TextUtils.isEmpty(e.whatId)) params.put("WhatId", e.whatId);
        if (!TextUtils.isEmpty(e.type)) params.put("Type", e.type);
    }

    @Override
    public final Boolean parseResponse(final Context c, final ApiResponse r) {
        // Any parsed response counts as success; the body is ignored.
        return Boolean.TRUE;
    }
}
