/*
 * Counts completions of the pair of older-record queries against their own counter. When the
 * second one ends, it posts the same finished event with the request code. The success flag is not
 * consulted, so a failed request still counts toward the two.
 */
package com.evleno.crm.salesforce;

import java.util.concurrent.atomic.AtomicInteger;

import app.ui.EventBus;
import app.ui.ResponseCallback;

final class OlderRecordsFinishListener extends ResponseCallback {

    private SalesforceController controller;
    private AtomicInteger counter;
    private int requestCode;


    OlderRecordsFinishListener(SalesforceController controller, AtomicInteger counter, int requestCode) {
        this.controller = controller;
        this.counter = counter;
        this.requestCode = requestCode;
    }

    @Override
    public final void onFinished(boolean success) {
        // Posted once both requests of the pair have finished.
        if (counter.incrementAndGet() == 2) {
            EventBus.getDefault().post(new SalesforceController.FetchSalesforceContactsAndLeadsFinishedEvent(requestCode));
        }
    }
}
